/*
 * Builds the native contact data for an import screen while a spinner dialog is shown.
 * onPreExecute creates and shows the dialog on the main thread. doInBackground fills the map and
 * list fields through the ImportUtil singleton. onPostExecute dismisses the dialog and passes both
 * fields, with the persona details, to the listener. The fields are written only in the background
 * step and read only after it, so the listener sees what that step produced.
 */
package flyp.android.tasks.native_contacts;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import flyp.android.R;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.feature.ImportUtil;

import java.util.List;
import java.util.Map;

public class GetNativeContactsForImportsTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "GetNativeContactsForImportsTask";

    private static final int SUCCESS = 1;
    private static final int ERROR = 0;

    private GetNativeContactsListener listener;
    private Context ctx;
    private Resources resources;
    private ContentResolver contentResolver;
    private String personaId;
    private String personaNumber;
    private String countryCode;
    private ContactDAO contactDb;
    private ProgressDialog mProgressDialog;

    private Map<String, List<NativeContact>> map;
    private List<NativeContact> nativeContacts;

    public GetNativeContactsForImportsTask(Context ctx, Resources resources, ContentResolver contentResolver, String personaId, String personaNumber, String countryCode, ContactDAO contactDb, GetNativeContactsListener listener) {
        this.ctx = ctx;
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.personaId = personaId;
        this.personaNumber = personaNumber;
        this.countryCode = countryCode;
        this.contactDb = contactDb;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is built on a themed wrapper of ctx so that it takes the CustomDialogTheme
        // style.
        Context contextThemeWrapper = new ContextThemeWrapper(ctx, R.style.CustomDialogTheme);

        mProgressDialog = new ProgressDialog(contextThemeWrapper);
        mProgressDialog.setIcon(R.mipmap.ic_launcher);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage("Loading Contacts please wait...");
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

    }

    @Override
    protected Integer doInBackground(Void... params) {
        ImportUtil importUtil = ImportUtil.getInstance();

        // The map is built first because generateNativeContactList takes it as input to produce
        // the flat list; the not_available string is handed to it as-is.
        map = importUtil.generateNativeContactMap(contentResolver, resources, personaId, countryCode, contactDb);
        nativeContacts = importUtil.generateNativeContactList(map, countryCode, resources.getString(R.string.not_available));

        // There is no catch here, so SUCCESS is the only value returned. An exception from
        // ImportUtil ends the task without reaching onPostExecute.
        return SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        try {
            // Any Throwable from dismiss is ignored so that the listener is still called.
            mProgressDialog.dismiss();
        } catch (Throwable e){}

        listener.onGetNativeContacts(result, personaId, personaNumber, countryCode, map, nativeContacts);
    }

    public interface GetNativeContactsListener {
        void onGetNativeContacts(int result, String personaId, String personaNumber, String countryCode,
                                 Map<String, List<NativeContact>> nativeContactMap,
                                 List<NativeContact> nativeContacts);
    }
}
