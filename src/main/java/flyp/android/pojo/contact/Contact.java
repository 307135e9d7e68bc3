/*
 * Holds one contact record as plain get and set pairs with no checks, so any field stays null
 * until Gson or a caller sets it. Both booleans read false when absent from the JSON. colorIndex
 * and showHeader are never part of the server data and are only set on the client.
 */
package flyp.android.pojo.contact;

/**
 * One number of a person saved in a persona. Contacts sharing a groupId are the numbers of one
 * person. The JSON fields are read by Gson by name; colorIndex and showHeader are set on the
 * client for display only.
 */
public class Contact {

    private static final String TAG = "Contact";

    private String id;
    private String personaId;
    private String name;
    /**
     * The JSON key is phoneNumber even though the accessors are getNumber and setNumber, so
     * renaming this field changes what Gson reads.
     */
    private String phoneNumber;
    private String bridgeNumber;
    private String phoneType;
    private boolean visible;
    private String groupId;
    private boolean blocked;
    /**
     * The time is kept as the raw string received and is never parsed here.
     */
    private String createdAt;

    /**
     * A String rather than an int, so callers convert it themselves before using it as an index.
     */
    private String colorIndex;
    private boolean showHeader;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonaId() {
        return personaId;
    }

    public void setPersonaId(String personaId) {
        this.personaId = personaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the phoneNumber field; there is no separate number field.
     */
    public String getNumber() {
        return phoneNumber;
    }

    public void setNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }

    public void setBridgeNumber(String bridgeNumber) {
        this.bridgeNumber = bridgeNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(String colorIndex) {
        this.colorIndex = colorIndex;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
