/*
 * Loads the persona's device contacts for the dialer on a background thread. doInBackground passes
 * personaId, countryCode, the resources, the content resolver and the contact DAO to
 * ImportUtil.generateAndFilterContactList. onPostExecute then delivers the resulting list to the
 * listener on the main thread.
 */
package flyp.android.tasks.native_contacts;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.feature.ImportUtil;

import java.util.ArrayList;
import java.util.List;

public class GetNativeContactsForDialerTask extends AsyncTask<Void, Integer, List<NativeContact>> {

    private static final String TAG = "GetNativeContactsForDialerTask";

    private Log log;

    private GetNativeContactsListener listener;
    private String personaId;
    private String countryCode;
    private Resources resources;
    private ContentResolver contentResolver;
    private ContactDAO contactDAO;
    private ImportUtil importUtil;

    public GetNativeContactsForDialerTask(String personaId, String countryCode,
                                          Resources resources, ContentResolver contentResolver,
                                          ContactDAO contactDAO, ImportUtil importUtil,
                                          GetNativeContactsListener listener) {

        this.personaId = personaId;
        this.countryCode = countryCode;
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.contactDAO = contactDAO;
        this.importUtil = importUtil;
        this.listener = listener;
        log = Log.getInstance();
    }

    @Override
    protected List<NativeContact> doInBackground(Void... params) {
        log.d(TAG, "running for personaId: " + personaId);
        // Starting with an empty list means that when the import call throws, the listener
        // receives an empty list rather than null; a list returned by the call replaces it.
        List<NativeContact> nativeContacts = new ArrayList<NativeContact>();
        try {
            // Only Exception is caught here, so an Error thrown inside the call is not handled by
            // this method.
            nativeContacts = importUtil.generateAndFilterContactList(personaId, contactDAO, contentResolver, resources, countryCode);
        }
        catch (Exception e) {
            log.e(e);
        }
        return nativeContacts;
    }

    @Override
    protected void onPostExecute(List<NativeContact> nativeContacts) {
        super.onPostExecute(nativeContacts);
        listener.onNativeContactsLoaded(nativeContacts);
    }

    /**
     * Called once per run on the main thread with whatever doInBackground returned.
     */
    public interface GetNativeContactsListener {
        void onNativeContactsLoaded(List<NativeContact> nativeContacts);
    }
}
