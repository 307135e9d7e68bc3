/*
 * Holds one entry of a conversation history (a text, MMS, call, voicemail or date marker) as
 * mutable fields filled through setters, plus a list of Mms attachments. The raw type string is
 * kept alongside a CommType enum. getCommType turns the string into the enum on its first read and
 * caches it, so callers may set either one. Equality and hashing use only id, so two instances
 * with the same id count as the same communication in sets and maps.
 */
package flyp.android.pojo.comm;

import flyp.android.enums.CommState;
import flyp.android.enums.CommType;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;

import java.util.ArrayList;
import java.util.List;

public class Communication {

    private static final String TAG = "Communication";
    private String id;
    private String contactId;
    private String to;
    private String from;
    private String type;
    /**
     * Cached enum form of type. It stays null until setCommType is called or getCommType derives
     * it from type.
     */
    private CommType commType;
    private String content;
    private String createdAt;
    private String createdAtText;
    private String updatedAt;
    private int length;
    private String status;
    private String colorIndex;
    /**
     * Starts as an empty list from the constructor, so it is non-null unless setMmsList passes
     * null.
     */
    private List<Mms> mmsList;
    private CommState commState;
    private String personaId;
    private String location;
    private int numParts;
    private String contactType;

    private Log log;

    /**
     * Creates a communication with no attachments. Every other field stays null or zero until a
     * setter runs.
     */
    public Communication() {
        mmsList = new ArrayList<>();
        log = Log.getInstance();
    }

    public void setContactId(String id) {
        contactId = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPersonaId() {
        return personaId;
    }

    public void setPersonaId(String personaId) {
        this.personaId = personaId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    /**
     * Does not reset commType, so once getCommType has cached a value, a new type string no longer
     * changes it.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Derives only when no enum has been set and a type string exists. With both null it returns
     * null.
     */
    public CommType getCommType() {
        if (commType == null && type != null) {
            deriveCommType();
        }
        return commType;
    }

    /**
     * A value set here wins over derivation, because getCommType only derives while commType is
     * null.
     */
    public void setCommType(CommType commType) {
        this.commType = commType;
    }

    /**
     * Derive Communication type from String type
     */
    private void deriveCommType() {
        // Matches exact strings, including case and spacing. For example, "inbound text" gives
        // INBOUND_TEXT, but "Inbound Text" falls to the default.
        switch (type) {
            case "inbound mms":
                commType = CommType.INBOUND_MMS;
                break;
            case "outbound mms":
                commType = CommType.OUTBOUND_MMS;
                break;
            case "inbound_mms_list":
                commType = CommType.INBOUND_MMS_LIST;
                break;
            case "outbound_mms_list":
                commType = CommType.OUTBOUND_MMS_LIST;
                break;
            case "inbound_mms_audio":
                commType = CommType.INBOUND_MMS_AUDIO;
                break;
            case "outbound_mms_audio":
                commType = CommType.OUTBOUND_MMS_AUDIO;
                break;
            case "inbound_mms_video":
                commType = CommType.INBOUND_MMS_VIDEO;
                break;
            case "outbound_mms_video":
                commType = CommType.OUTBOUND_MMS_VIDEO;
                break;
            case "inbound text":
                commType = CommType.INBOUND_TEXT;
                break;
            case "outbound text":
                commType = CommType.OUTBOUND_TEXT;
                break;
            case "inbound call missed":
                commType = CommType.INBOUND_CALL_MISSED;
                break;
            // Both spellings of the received-call string map to the same constant.
            case "inbound call received":
            case "inbound call recieved":
                commType = CommType.INBOUND_CALL_RECIEVED;
                break;
            case "voicemail":
                commType = CommType.VOICEMAIL;
                break;
            case "date":
                commType = CommType.DATE;
                break;
            // Any unlisted string, such as "outbound call" or "fax", becomes OUTBOUND_CALL, so
            // commType is never null after this switch.
            default:
                commType = CommType.OUTBOUND_CALL;
                break;
        }

        // Logs the raw and derived values each time derivation runs, which is once per instance
        // unless commType is set back to null.
        log.d(TAG, "setting type: " + type + " commType: " + commType);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(String colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes show through
     * getMmsList.
     */
    public void setMmsList(List<Mms> mmsList) {
        this.mmsList = mmsList;
    }

    public List<Mms> getMmsList() {
        return mmsList;
    }

    public void setCommState(CommState commState) {
        this.commState = commState;
    }

    public CommState getCommState() {
        return commState;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNumParts(int numParts) {
        this.numParts = numParts;
    }

    public int getNumParts() {
        return numParts;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     * Lists scalar fields for logging. contactId, location, createdAtText and the attachment list
     * are left out.
     */
    @Override
    public String toString() {
        return " id: " + id
                + " personaId: " + personaId
                + " to: " + to
                + " from: " + from
                + " type: " + type
                + " commType: " + commType
                + " commState: " + commState
                + " numParts: " + numParts
                + " content: " + content
                + " createdAt: " + createdAt
                + " updatedAt: " + updatedAt
                + " length: " + length
                + " status: " + status
                + " colorIndex:" + colorIndex
                + " contactType: " + contactType;
    }

    /**
     * Compares ids only, so instances with the same id but different content are equal. The id on
     * this side must be set before comparing.
     */
    @Override
    public boolean equals( Object other ) {
        if ( !( other instanceof Communication ) )
            return false;
        Communication that = (Communication) other;
        return this.id.equals(that.id);
    }

    /**
     * Consistent with equals because both use id alone, and it also needs id to be set.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
