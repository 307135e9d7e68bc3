/*
 * Imports native device contacts to the backend in batches and shows a progress dialog while the
 * import runs. The constructor splits the input once with ImportUtil.getChopped. run shows the
 * dialog and sends the first batch. Each JSON array reply adds its parsed contacts to one shared
 * list and sends the next batch, so only one request is in flight at a time. After the last reply
 * the collected contacts are saved locally by SaveContactsTask. The listener is then told how many
 * contacts came back.
 */
package flyp.android.volley.routines.contact;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.storage.ContactDAO;
import flyp.android.tasks.contact.SaveContactsTask;
import flyp.android.util.feature.ImportUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.ArrayRoutine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Send a request to import contacts
 */
public class ImportRoutine extends ArrayRoutine implements SaveContactsTask.SaveContactsListener {
    private static Log log = Log.getInstance();
    private static final String TAG = "ImportRoutine";

    /**
     * Size passed to ImportUtil.getChopped when the input is split into batches.
     */
    private static final int MAX_BATCH_IMPORT_SIZE = 15;

    private FlypActivity activity;
    private Resources resources;
    private ProgressDialog progressDialog;

    private VolleyBackend backend;
    /**
     * Each element is one request's worth of input, passed whole to importContacts.
     */
    List<List<List<NativeContact>>> batches;
    /**
     * batchCounter is the index of the next batch to send. numImported is set only after the last
     * reply, so it stays 0 when there is nothing to import.
     */
    private int batchCounter = 0, numImported = 0;
    /**
     * Collects parsed contacts across all batch replies, ready for the single local save.
     */
    private List<Contact> contacts;
    private String personaId, personaNumber;
    private ContactDAO contactDB;
    private String countryCode;

    private ImportListener listener;

    public ImportRoutine(FlypActivity activity, VolleyBackend backend,
                         ImportUtil importUtil, List<List<NativeContact>> contactsToImport,
                         String personaId, String personaNumber, String countryCode,
                         ContactDAO contactsDB, ImportListener listener)
    {
        super(listener);
        this.activity = activity;
        this.resources = activity.getResources();
        this.backend = backend;
        // Splitting happens only here, so the number of batches is fixed for the life of the
        // routine.
        this.batches = ImportUtil.getChopped(contactsToImport, MAX_BATCH_IMPORT_SIZE);
        this.personaId = personaId;
        this.personaNumber = personaNumber;
        this.countryCode = countryCode;
        this.contactDB = contactsDB;
        this.listener = listener;

        this.contacts = new ArrayList<>();
    }

    @Override
    public void run() {
        // The dialog is shown even when there are no batches. In that case it is dismissed again
        // just below.
        showProgressBar();

        if(moreBatches())
            sendNextBatch();
        else
        {
            stopProgressBar();
            // With nothing to send, the listener gets 0 and no save task runs.
            listener.onImportFinished(numImported);
        }
    }

    private void showProgressBar() {
        progressDialog = ProgressDialog.show(
                activity,
                resources.getString(R.string.importing_all_contacts),
                resources.getString(R.string.please_wait));
        progressDialog.setIcon(R.mipmap.ic_launcher);
    }
    private void stopProgressBar() {
        // The null check lets this be called more than once without dismissing a dialog twice.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void sendNextBatch() {
        log.d(TAG, "sending next batch");
        // The counter is advanced before sending, so moreBatches after a reply tells whether any
        // batch is still unsent. Example: with 3 batches, the reply to batch index 2 finds
        // batchCounter at 3 and starts the save.
        List<List<NativeContact>> batch = batches.get(batchCounter++);
        backend.importContacts(this, personaId, countryCode, batch);
    }

    private boolean moreBatches() {
        return batchCounter < batches.size();
    }
    @Override
    public void onJsonArrayResponse(Call call, JSONArray response) {
        // Replies are handled only for CREATE_CONTACT_GROUP. Any other call sends nothing more and
        // leaves the dialog open.
        if (call.equals(Call.CREATE_CONTACT_GROUP))
        {
            contacts.addAll(JsonParser.getContacts(response));

            if(moreBatches())
                sendNextBatch();
            else
            {
                log.d(TAG, "batches sent, now saving response");
                // save the json array response
                numImported = contacts.size();
                new SaveContactsTask(personaId, personaNumber, contactDB, contacts, this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onContactsSaved(int status) {
        log.d(TAG, "contacts saved, ending routine");
        // With batches to send, the dialog is dismissed here, after the local save, or in
        // onErrorResponse when a batch fails. The save status is not passed on.
        stopProgressBar();
        listener.onImportFinished(numImported);
    }

    @Override
    public void onErrorResponse(Call call, String error) {
        stopProgressBar();
        // No further batches are sent after an error, and no local save runs.
        super.onErrorResponse(call, error);
    }

    public interface ImportListener extends RoutineListener {
        void onImportFinished(int contactsImported);
    }
}
