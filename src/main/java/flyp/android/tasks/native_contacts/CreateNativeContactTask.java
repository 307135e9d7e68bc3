/*
 * Adds one entry to the device's native contacts off the main thread and then reports back. The
 * constructor captures all inputs, doInBackground hands them to
 * NativeContactUtil.createContactEntry, and onPostExecute passes the number and sourceTag to the
 * listener on the main thread.
 */
package flyp.android.tasks.native_contacts;

import android.content.Context;
import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.util.contact.NativeContactUtil;

public class CreateNativeContactTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "CreateNativeContactTask";

    private Log log;

    private CreateNativeContactListener listener;
    private Context ctx;
    private String name;
    private String number;
    private String identityName;
    private NativeContactUtil nativeContactUtil;
    private String sourceTag;

    public CreateNativeContactTask(Context ctx, String name, String number, String identityName,
                                   NativeContactUtil nativeContactUtil, String sourceTag,
                                   CreateNativeContactListener listener) {

        this.ctx = ctx;
        this.name = name;
        this.number = number;
        this.identityName = identityName;
        this.nativeContactUtil = nativeContactUtil;
        this.sourceTag = sourceTag;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            // Any Throwable here, including one from the util, is only logged, so the method
            // returns 1 on both paths and the listener is called either way.
            nativeContactUtil.createContactEntry(ctx, name, number, identityName);

            log.d(TAG, "complete");

        }
        catch (Throwable t) {
            log.e(t);
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onNativeContactCreated(number, sourceTag);
    }

    /**
     * sourceTag is not used by the background step; it is only echoed back so the caller can tell
     * which request finished.
     */
    public interface CreateNativeContactListener {
        void onNativeContactCreated(String number, String sourceTag);
    }
}
