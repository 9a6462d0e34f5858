/*
 * Builds and starts an Android share chooser for one Offer, carrying either a JPEG of the offer's
 * image plus text, or the text alone. The image path is asynchronous: shareImage only starts the
 * download, and the Bitmap comes back later into shareBitmap, which writes it to the app cache and
 * exposes it through FileProvider. A missing image or any exception on that path ends in
 * shareText, so the chooser still opens with the offer's text.
 */
package core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import model.Offer;

/**
 * Shares one offer from its screen: the page image is fetched with HttpRequestTask under the
 * screen's handler tag, and the ResultHandler hands the Bitmap back to shareBitmap, which shares it
 * with the offer's text. Below API 29 the storage permission is asked for first (request 1000,
 * answered by the screen's onRequestPermissionsResult).
 */
public class ShareHelper {

    public static final int STORAGE_PERMISSION_REQUEST = 1000;

    private final Activity activity;
    private final Offer offer;
    private final String handlerTag;

    public ShareHelper(Activity activity, Offer offer, String handlerTag) {
        this.activity = activity;
        this.offer = offer;
        this.handlerTag = handlerTag;
    }

    public void shareImage(String imageUrl) {
        // The handler is given the main looper, so the loaded image is handled on the UI thread
        // rather than on the request's thread.
        new HttpRequestTask(new ResultHandler(activity, handlerTag, Looper.getMainLooper())).loadImage(imageUrl);
    }

    public void shareImageLegacy(String imageUrl) {
        // Without the permission nothing is downloaded by this call; the user is asked, and the
        // image is only fetched if this method or shareImage is called again afterwards.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shareImage(imageUrl);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    /** A null bitmap (the image could not be read) shares the text alone. */
    public void shareBitmap(Bitmap bitmap) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (bitmap == null) {
            shareText(send);
            return;
        }
        try {
            File dir = new File(activity.getCacheDir(), "shared");
            dir.mkdirs();
            // One file per offer id, so sharing the same offer again overwrites the earlier JPEG
            // instead of adding another; a null id gives offer_null.jpg.
            File file = new File(dir, "offer_" + offer.offerId + ".jpg");
            // try-with-resources closes the stream before the URI is handed out, so the receiving
            // app reads a complete file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the cache folder; the catch below then falls back to text.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // Without the read grant the receiving app could not open the content URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            send.putExtra(Intent.EXTRA_TEXT, offerText());
            activity.startActivity(Intent.createChooser(send, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
            shareText(send);
        }
    }

    public void shareText(Intent sendIntent) {
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, offerText());
        activity.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /** The offer's title, then the app's share text and link from the server's settings. */
    private String offerText() {
        // A null title becomes empty, so the text may begin with a newline; for example, title
        // Sale, shareText Get the app and an empty shareUrl give Sale, a newline, then Get the
        // app.
        StringBuilder text = new StringBuilder(offer.title == null ? "" : offer.title);
        if (AppConfig.shareText.length() > 0) text.append("\n").append(AppConfig.shareText);
        if (AppConfig.shareUrl.length() > 0) text.append("\n").append(AppConfig.shareUrl);
        return text.toString();
    }
}
