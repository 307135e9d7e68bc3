/*
 * Sends an outgoing MMS in stages: create the communication record on the backend, save it
 * locally, build a MIME file from the Mms, upload it and save the final state. run requests the
 * record. onStringResponse handles both the ADD_COMMUNICATION reply (marked SENDING, then saved)
 * and the SEND_MMS reply (marked SENT, then saved). Each save completes in onCommSaved, which uses
 * operation to choose the next step. After creation it starts PrepareMimeTask; after upload it
 * reports the message sent; after a failure it reports the error. A failure in MIME generation or
 * in a request marks the record FAILED and saves it, and retryUpload resends the kept MIME file.
 */
package flyp.android.volley.routines.mms;

import android.content.Context;
import android.os.AsyncTask;

import flyp.android.enums.CommState;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.comm.SaveCommTask;
import flyp.android.tasks.mms.PrepareMimeTask;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.MimeUtil;
import flyp.android.util.mms.MmsUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.io.File;
import java.util.Collections;

public class SendMMSRoutine extends StringRoutine implements
        PrepareMimeTask.CreateMimeListener,
        SaveCommTask.SaveCommTaskListener {
    private static final String TAG = "SendMMSRoutine";

    /**
     * Stage codes read by onCommSaved; operation stays 0 until a response, failure or retry sets
     * it.
     */
    private static final int CREATING_RECORD = 1;
    private static final int UPDATING_RECORD = 2;

    private static final int UPLOAD_MMS_FAILED = 3;

    private Context ctx;
    private SendMMSListener listener;
    private VolleyBackend backend;

    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private CommDAO commDAO;
    private MmsUtil mmsUtil;

    private int operation;

    private Communication comm;
    /**
     * The MIME file is kept after generation so retryUpload can resend it without building it
     * again.
     */
    private File mimeFile;

    private Mms mms;
    private String personaId;
    private String personaNumber;
    private String contactId;
    private String contactNumber;

    private Log log;

    public SendMMSRoutine(Context ctx, SendMMSListener listener, VolleyBackend backend,
                          String personaId, String personaNumber, String contactId, String contactNumber, Mms mms,
                          PersonaDAO personaDAO, ContactDAO contactDAO, CommDAO commDAO, MmsUtil mmsUtil) {
        super(listener);
        this.ctx = ctx;
        this.listener = listener;
        this.backend = backend;

        this.personaId = personaId;
        this.personaNumber = personaNumber;
        this.contactId = contactId;
        this.contactNumber = contactNumber;
        this.mms = mms;

        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.commDAO = commDAO;
        this.mmsUtil = mmsUtil;

        log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG, "running");

        backend.createCommunicationMMS(this, personaId, contactId, contactNumber, personaNumber);
    }

    /**
     * Precondition: comm must be set, which only happens after the ADD_COMMUNICATION reply;
     * mimeFile stays null unless onMimeGenerated succeeded.
     */
    public void retryUpload() {
        operation = UPDATING_RECORD;

        comm.setCommState(CommState.SENDING);
        listener.displayComm(comm);

        backend.sendMMS(this, comm.getId(), mimeFile);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        log.d(TAG, response);
        switch (call) {
            case ADD_COMMUNICATION:
                operation = CREATING_RECORD;
                comm = JsonParser.getComm(response);
                comm.setCommState(CommState.SENDING);
                comm.setNumParts(1);
                // The single Mms given to the constructor becomes the one part of the record,
                // which matches a part count of 1.
                comm.setMmsList(Collections.singletonList(mms));
                saveComm(true);
                break;
            case SEND_MMS:
                operation = UPDATING_RECORD;
                // The SEND_MMS reply replaces comm, so the state, part count and parts are set
                // again on the fresh object before it is saved.
                this.comm = JsonParser.getComm(response);
                this.comm.setCommState(CommState.SENT);
                this.comm.setNumParts(1);
                this.comm.setMmsList(Collections.singletonList(mms));
                // Reassigned because addClientSideMmsTypes returns the communication that should
                // be saved and reported.
                this.comm = this.mmsUtil.addClientSideMmsTypes(comm);
                saveComm(true);
                break;
            default: break;
        }
    }

    @Override
    public void onCommSaved(int statusCode, Communication comm) {
        if (operation == CREATING_RECORD) {
            log.d(TAG, "record created, generating MIME..");

            // The listener gets the created record before MIME generation starts. mms is then
            // tagged with part number "1", the contact id as thread id and the record id, so the
            // generated file belongs to this record.
            listener.onMMSCreated(statusCode, this.comm);
            mms.setNumPart(String.valueOf(1));
            mms.setThreadId(comm.getContactId());
            mms.setCommRecordId(comm.getId());
            PrepareMimeTask createMimeTask = new PrepareMimeTask(
                    ctx, MimeUtil.getInstance(), FileManager.getInstance(), personaNumber, contactNumber, mms, this
            );
            createMimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (operation == UPDATING_RECORD) {
            // MIME upload was a success!
            log.d(TAG, "MIME upload success, finishing");
            listener.onMMSSent(statusCode, this.comm);
        } else if (operation == UPLOAD_MMS_FAILED) {
            log.d(TAG, "MIME upload failed, finishing");
            // This reports this.comm, which already holds the FAILED state set before the save.
            listener.onErrorResponse(Call.SEND_MMS, this.comm);
        }
    }

    @Override
    public void onMimeGenerated(int statusCode, File mimeFile) {
        // status 1 means the MIME file was generated
        if (statusCode == 1) {
            this.mimeFile = mimeFile;
            log.d(TAG, "mime file created, sending to backend");
            // Any status other than 1 goes to the else branch, which marks the record FAILED and
            // saves it, so onCommSaved reports the error.
            backend.sendMMS(this, comm.getId(), mimeFile);
        } else {
            operation = UPLOAD_MMS_FAILED;
            this.comm.setCommState(CommState.FAILED);
            saveComm(true);
        }
    }

    @Override
    public void onErrorResponse(Call call, String response) {
        operation = UPLOAD_MMS_FAILED;
        // A null comm means the ADD_COMMUNICATION request itself failed, so there is no record to
        // mark FAILED. The listener gets a connection error instead, although operation is still
        // set to UPLOAD_MMS_FAILED.
        if (this.comm == null) {
            listener.connectionError(call, response);
        } else {
            this.comm.setCommState(CommState.FAILED);
            saveComm(true);
        }
    }

    private void saveComm(boolean saveRecord) {
        // The routine's Mms goes to the save task together with the communication, so both are
        // passed on each save.
        new SaveCommTask(comm, mms, personaDAO, contactDAO, commDAO, saveRecord, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface SendMMSListener extends StringRoutine.RoutineListener {
        void onMMSCreated(int statusCode, Communication comm);
        void onMMSSent(int statusCode, Communication comm);
        void displayComm(Communication comm);
        void onErrorResponse(Call call, Communication comm);

        @Override
        void connectionError(Call call, String response);
    }
}
