package flyp.android.pojo;

/**
 * A country as the backend names it: display name, ISO-2 code and dial code. Field names match the
 * JSON keys, since Gson fills them by name.
 */
public class Country {

    private static final String TAG = "Country";

    private String name;
    private String iso2;
    private String dialCode;

    public Country(String name, String iso2, String dialCode) {
        this.name = name;
        this.iso2 = iso2;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getIso2() {
        return iso2;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    /**
     * Spinner adapters render this text. The dial code is shown only while one is set, so a null
     * or empty dial code gives the bare name.
     */
    @Override
    public String toString() {
        if (dialCode == null || dialCode.length() == 0) {
            return name;
        }
        return name + " (" + dialCode + ")";
    }
}
