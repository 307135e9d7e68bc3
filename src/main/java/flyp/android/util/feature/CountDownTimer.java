/*
 * A one-shot timer on its own thread: it sleeps for sleepMs, then calls the listener's timesUp
 * with the timer's id, unless cancel interrupts it first.
 */
package flyp.android.util.feature;

import flyp.android.logging.Log;

public class CountDownTimer extends Thread{

    private static final String TAG = "CountDownTimer";

    private Log log;
    private int id;
    private long sleepMs;
    private TimerListener listener;

    public CountDownTimer(int id, long sleepMs, TimerListener listener){
        log = Log.getInstance();
        this.id = id;
        this.sleepMs = sleepMs;
        this.listener = listener;
    }

    public interface TimerListener{
        void timesUp(int id);
    }

    @Override
    public void run() {
        try{
            log.d(TAG, "sleeping for: " + sleepMs);
            Thread.sleep(sleepMs);
            log.d(TAG, "awakened!");
            listener.timesUp(id);
        }catch(InterruptedException e){
            log.e(TAG, "caught: " + e, e);
        }
    }

    /**
     * Interrupting during the sleep lands in the catch block, which logs the exception and skips
     * timesUp.
     */
    public void cancel(){
        this.interrupt();
    }
}
