/*
 * Removes a native contact entry and the call log for its number in the background, then tells the
 * listener on the main thread. doInBackground runs the two util calls in order. onPostExecute
 * returns the result together with contactId, which neither util call receives; it only lets the
 * caller match the callback to its request.
 */
package flyp.android.tasks.native_contacts;

import android.content.Context;
import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.util.contact.NativeContactUtil;

public class DeleteNativeContactTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "DeleteNativeContactTask";

    private Log log;

    private DeleteNativeContactListener listener;
    private Context ctx;
    private String contactId;
    private String name;
    private String number;
    private NativeContactUtil nativeContactUtil;

    public DeleteNativeContactTask(Context ctx, String contactId, String name, String number,
                                   NativeContactUtil nativeContactUtil, DeleteNativeContactListener listener) {

        this.ctx = ctx;
        this.contactId = contactId;
        this.name = name;
        this.number = number;
        this.nativeContactUtil = nativeContactUtil;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            // The entry is found by name and number, not by contactId. If this throws,
            // removeCallLog is skipped, the error is logged and 1 is still returned.
            nativeContactUtil.deleteContactEntry(ctx, name, number);

            nativeContactUtil.removeCallLog(ctx, number);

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
        listener.onNativeContactDeleted(result, contactId);
    }

    public interface DeleteNativeContactListener {
        void onNativeContactDeleted(int result, String contactId);
    }
}
