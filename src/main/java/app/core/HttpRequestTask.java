/*
 * Performs one HTTP request (a GET, a form POST or an image download) on a thread started by
 * TaskQueue and reports progress to a Handler. The caller creates one task per request and calls
 * get, post or loadImage. execute stores the parameters and enqueues the task, and run does the
 * work. The handler receives "what" 0 on start, then 2 with a String body or Bitmap, or 1 with the
 * exception. Text replies are read line by line and joined without line separators.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask implements Runnable {

    /**
     * Request types: 0 is a GET, 1 is a form POST and 4 is an image download. Any other value
     * opens a connection that is never read and reports an empty result.
     */
    private int requestType;
    private String url = "";
    /**
     * Starts empty; every line read is appended to it before it is sent to the handler.
     */
    private String response = "";
    private Handler handler;
    private Uri.Builder queryBuilder;

    public HttpRequestTask(Handler handler){
        this.handler = handler;
    }

    /**
     * Only records the request and hands the task to the shared queue. The work happens later in
     * run, on a thread the queue starts.
     */
    public void execute(int requestType, String url, Uri.Builder b){
        this.requestType = requestType;
        this.url = url;
        this.queryBuilder = b;
        TaskQueue.getInstance().enqueue(this);
    }

    public void get(String url){
        execute(0, url, null);
    }

    public void post(String url, Uri.Builder b){
        execute(1, url, b);
    }

    public void loadImage(String link){
        execute(4, link, null);
    }

    @Override
    public void run() {
        // The thread gets its own looper, which is told to quit before Looper.loop() at the end, so
        // the loop only runs what is already queued and the thread ends with the task.
        Looper.prepare();
        // message codes: 0 = started, 1 = error, 2 = result
        Message m = Message.obtain(handler, 0);
        handler.sendMessage(m);
        try {
            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            switch(requestType) {
                case 0:
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    // Line breaks are lost: a body of "a\nb" arrives as "ab".
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = bReader.readLine()) != null) {
                        response = response + line;
                    }
                    bReader.close();
                    break;

                case 1:
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    String query = queryBuilder.build().getEncodedQuery();

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    connection.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String newLine = reader.readLine();
                    while (newLine != null) {
                        response = response + newLine;
                        newLine = reader.readLine();
                    }
                    reader.close();
                    break;

                // No timeouts are set for image downloads. BitmapFactory.decodeStream returns null
                // for undecodable data, so the handler can receive a null Bitmap with "what" 2.
                case 4:
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap b = BitmapFactory.decodeStream(input);
                    input.close();
                    Message mm = Message.obtain(handler, 2, b);
                    handler.sendMessage(mm);
                    break;
            }
            connection.disconnect();

            // Only text requests send their result here; the image case has already sent its
            // Bitmap inside the switch.
            if(requestType < 4) {
                Message mm = Message.obtain(handler, 2, response);
                handler.sendMessage(mm);
            }

        }catch(Exception e){
            e.printStackTrace();
            // The exception object is passed along so the handler can inspect it; handleError
            // casts it back to Exception.
            Message mm = Message.obtain(handler, 1, e);
            handler.sendMessage(mm);
        }
        // Frees the queue slot on both success and error, before the thread's last Looper.loop().
        TaskQueue.getInstance().onTaskFinished(this);
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
