package flyp.android.pojo.contact;

/**
 * A contact read from the device address book, offered for import or dialing. The display flag,
 * the not-available text and the selection are set by the import screens.
 */
public class NativeContact {

    private static final String TAG = "NativeContact";

    private String id;
    private String name;
    private String number;
    private String type;
    private String notAvailableText = "";
    private boolean display;
    private boolean selected;

    public NativeContact(String id, String name, String number, String type) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getNotAvailableText() {
        return notAvailableText;
    }

    public void setNotAvailableText(String notAvailableText) {
        this.notAvailableText = notAvailableText;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select(boolean selected) {
        this.selected = selected;
    }
}
