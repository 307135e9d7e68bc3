package flyp.android.pojo.mms;

import flyp.android.enums.MmsType;
import flyp.android.logging.Log;

import java.io.File;

/**
 * Base class for one MMS part: its media type, an optional backing file, and the ids used to store
 * it.
 */
public class Mms {

    private static final String TAG = "Mms";
    private String commRecordId;
    private String numPart;
    private MmsType type;

    private String threadId;

    /**
     * Protected so subclasses can create, replace or clear the file, as Image does.
     */
    protected File file;
    protected Log log = Log.getInstance();

    /**
     * Base class for MMS objects
     *
     * @param type       of mms to represent
     */
    public Mms(MmsType type, File file) {
        this.type = type;
        // A null file leaves the field null; getFilePath then returns null.
        if (file != null) {
            this.file = file;
            log.d(TAG, "new Mms: " + type + " created! with path: " + file.getAbsolutePath());
        }
    }

    /**
     * Base class for MMS objects
     *
     * @param threadId   for saving mms to database
     * @param numPart    for saving mms to database
     * @param type       of mms to represent
     */
    public Mms(String threadId, String commRecordId, String numPart, MmsType type) {
        this.threadId = threadId;
        this.commRecordId = commRecordId;
        this.numPart = numPart;
        this.type = type; // represents the mediaType ( TEXT, AUDIO, IMAGE, VIDEO )
        log.d(TAG, "new Mms: " + type + " created!");
    }

    /**
     * Base class for MMS objects
     *  @param threadId for saving mms to database
     * @param commRecordId message id for saving mms to database
     * @param numPart message number ( order )
     * @param type represents the mediaType ( TEXT, AUDIO, IMAGE, VIDEO )
     */
    public Mms(String threadId, String commRecordId, String numPart, MmsType type, File file) {
        // Delegates first so the ids and type are set before the optional file is attached.
        this(threadId, commRecordId, numPart, type);
        if (file != null) {
            this.file = file;
            log.d(TAG, "with path: " + file.getAbsolutePath());
        }
    }

    /**
     * Returns instance of File object associated to this mms
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns file path string
     */
    public String getFilePath() {
        if (file != null) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getCommRecordId() {
        return commRecordId;
    }

    public void setCommRecordId(String commRecordId) {
        this.commRecordId = commRecordId;
    }

    public String getNumPart() {
        return numPart;
    }

    public void setNumPart(String numPart) {
        this.numPart = numPart;
    }

    public MmsType getType() {
        return type;
    }
}
