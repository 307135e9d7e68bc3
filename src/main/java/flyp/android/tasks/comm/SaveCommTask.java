package flyp.android.tasks.comm;

import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.storage.CommDAO;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;

import java.util.Collections;

import may.will.emojitextview.EmojiHandler;

/**
 * Stores one communication in the background, creating its row when the id is new and updating it
 * otherwise, then hands it back to the listener. A new row gets the persona's color and the
 * contact's phone type.
 */
public class SaveCommTask extends SaveTask {

    private static final String TAG = "SaveCommTask";

    private Communication comm;
    private Mms mms;
    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private CommDAO commDAO;
    /**
     * Passed to CommDAO.update as includeType. The MMS routines set it, because their comm carries
     * the client side MMS type (list, audio, video) that must replace the stored one. Texts keep
     * the stored type.
     */
    private boolean saveType;
    private SaveCommTaskListener listener;

    private Log log;

    public SaveCommTask(Communication comm, Mms mms, PersonaDAO personaDAO, ContactDAO contactDAO, CommDAO commDAO,
                        boolean saveType, SaveCommTaskListener listener) {
        this.comm = comm;
        this.mms = mms;
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.commDAO = commDAO;
        this.saveType = saveType;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // An MMS being sent stays attached to its comm, so the listener can draw it.
            if (mms != null && (comm.getMmsList() == null || comm.getMmsList().isEmpty())) {
                comm.setMmsList(Collections.singletonList(mms));
            }

            if (commDAO.hasRecord(comm)) {
                commDAO.update(comm, saveType);
            } else {
                commDAO.create(comm, personaDAO.getPersonaforId(comm.getPersonaId()),
                        contactDAO.getContactforId(comm.getContactId()));
            }

            // Text is stored emoji-encoded, as sent. The listener shows it, so it gets it decoded.
            String type = comm.getType();
            if ("inbound text".equals(type) || "outbound text".equals(type)) {
                comm.setContent(EmojiHandler.decodeJava(comm.getContent()));
            }
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            return -1;
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onCommSaved(result, comm);
    }

    public interface SaveCommTaskListener {
        void onCommSaved(int index, Communication comm);
    }
}
