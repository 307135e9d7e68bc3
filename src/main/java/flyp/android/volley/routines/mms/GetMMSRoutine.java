/*
 * Downloads the MIME content of an MMS communication, splits it into parts and saves the updated
 * communication so the listener can show it. run or retry marks the communication RETRIEVING and
 * requests it by id. The reply goes to a ParseMimeTask, whose onMimeParsed attaches the parts,
 * marks the communication LOADED and saves it with a SaveCommTask. onCommSaved then reports
 * success or failure depending on operation. onErrorResponse sets operation to RETRIEVE_FAILED
 * after marking the communication FAILED and saving it. Parsing and saving run on the AsyncTask
 * thread pool.
 */
package flyp.android.volley.routines.mms;

import android.os.AsyncTask;

import flyp.android.enums.CommState;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.comm.SaveCommTask;
import flyp.android.tasks.mms.ParseMimeTask;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.MimeUtil;
import flyp.android.util.mms.MmsUtil;
import flyp.android.util.mms.PhotoUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class GetMMSRoutine extends StringRoutine implements
        ParseMimeTask.ParseMimeListener,
        SaveCommTask.SaveCommTaskListener{
    private static final String TAG = "GetMMSRoutine";

    /**
     * Operation codes read back in onCommSaved to tell a successful retrieval from a failed one;
     * these two are the only values ever assigned.
     */
    private static final int RETRIEVING_RECORD = 1;
    private static final int RETRIEVE_FAILED = 3;

    private RetrieveMMSListener listener;
    /**
     * Shared across the whole flow: its state, parts and part count are changed in callbacks, and
     * it is replaced by the result of addClientSideMmsTypes.
     */
    private Communication comm;
    private VolleyBackend backend;
    private FileManager fileManager;
    private MimeUtil mimeUtil;
    private MmsUtil mmsUtil;
    private PhotoUtil photoUtil;
    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private CommDAO commDAO;

    private int operation;

    private Log log;

    public GetMMSRoutine(RetrieveMMSListener listener, Communication comm, VolleyBackend backend,
                         FileManager fileManager, MimeUtil mimeUtil, MmsUtil mmsUtil,
                         PhotoUtil photoUtil, PersonaDAO personaDAO, ContactDAO contactDAO, CommDAO commDAO) {
        super(listener);
        this.listener = listener;
        this.comm = comm;
        this.backend = backend;

        this.fileManager = fileManager;
        this.mimeUtil = mimeUtil;
        this.mmsUtil = mmsUtil;
        this.photoUtil = photoUtil;

        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.commDAO = commDAO;

        log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        operation = RETRIEVING_RECORD;

        // initialize
        comm.setCommState(CommState.RETRIEVING);
        backend.getMMS(this, comm.getId());
    }

    /**
     * Unlike run, retry pushes the RETRIEVING state to the listener before the request, so the
     * communication can be redrawn as loading again.
     */
    public void retry() {
        operation = RETRIEVING_RECORD;

        // re-initialize
        comm.setCommState(CommState.RETRIEVING);
        listener.displayComm(comm);
        backend.getMMS(this, comm.getId());
    }

    @Override
    public void onStringResponse(Call call, String response) {
        // The raw body is parsed together with the communication's contact id and own id, which
        // the parse task receives for storing and caching the parts.
        if (call == Call.GET_MMS) {
            // need to parse the MIME part/s for storage, display, and cache
            new ParseMimeTask(response, fileManager, mimeUtil, photoUtil,
                    comm.getContactId(), comm.getId(), this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onMimeParsed(int statusCode, List<Mms> mmsList) {
        comm.setMmsList(mmsList);
        // The part count follows the parsed list; for example, two parsed parts give a count of 2.
        comm.setNumParts(mmsList.size());
        comm.setCommState(CommState.LOADED);
        // Reassigned because addClientSideMmsTypes returns the communication to keep, and the save
        // that follows must use that returned object.
        comm = mmsUtil.addClientSideMmsTypes(comm);
        saveComm(true);
    }

    @Override
    public void onCommSaved(int statusCode, Communication comm) {
        // The failure path reports the communication handed back by the save task, while the
        // success path reports this.comm.
        if (operation == RETRIEVE_FAILED) {
            listener.onErrorResponse(Call.GET_MMS, comm);
        } else {
            listener.onMMSRetrieved(statusCode, this.comm);
        }
    }

    @Override
    public void onErrorResponse(Call call, String response) {
        operation = RETRIEVE_FAILED;
        comm.setCommState(CommState.FAILED);
        saveComm(true); // only save comm so we may retry later
    }

    private void saveComm(boolean saveRecord) {
        // No single Mms is passed here; the parts travel on comm's own list, which is set in
        // onMimeParsed.
        new SaveCommTask(comm, null, personaDAO, contactDAO, commDAO, saveRecord, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface RetrieveMMSListener extends StringRoutine.RoutineListener {
        void onMMSRetrieved(int statusCode, Communication comm);
        void displayComm(Communication comm);
        void onErrorResponse(Call call, Communication comm);
    }
}
