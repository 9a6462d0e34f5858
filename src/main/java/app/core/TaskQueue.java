/*
 * Limits how many Runnables run at once. enqueue adds to the pending list and starts a thread
 * while fewer than five are running. onTaskFinished removes the finished task and starts the
 * oldest pending one. Tasks therefore start in first-in, first-out order.
 */
package app.core;

import java.util.ArrayList;

public class TaskQueue {

    private static TaskQueue instance;
    private ArrayList running = new ArrayList();
    private ArrayList pending = new ArrayList();

    /**
     * The instance is created lazily on first use and shared by every task.
     */
    public static TaskQueue getInstance(){
        if(instance ==  null)instance = new TaskQueue();
        return instance;
    }

    /**
     * Takes the oldest pending task, moves it to the running list and starts it on a new thread.
     */
    private void startNext(){
        if(!pending.isEmpty()){
            Runnable r = (Runnable) pending.get(0);
            pending.remove(0);
            running.add(r);
            new Thread(r).start();
        }
    }

    public void enqueue(Runnable r){
        pending.add(r);
        // at most five tasks run at the same time
        if(running.size() < 5){
            startNext();
        }
    }

    public void onTaskFinished(Runnable r){
        running.remove(r);
        startNext();
    }


}
