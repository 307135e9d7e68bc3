package flyp.android.pojo.greeting;

/**
 * A greeting of a persona, one per slot. Slot 0 is the voicemail greeting and the other slots are
 * quick replies. type is "default" or "user" and action "voicemail" or "drop". Gson reads and
 * writes the fields by name, so they are exactly the JSON keys.
 */
public class Greeting {

    private static final String TAG = "Greeting";

    private String id;
    private String personaId;
    private int slot;
    private String type;
    private String path;
    private String text;
    private String lang;
    private String talentId;
    private String action;
    private String createdAt;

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

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTalentId() {
        return talentId;
    }

    public void setTalentId(String talentId) {
        this.talentId = talentId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
