/*
 * Turns a two-letter country code into its flag emoji by shifting each uppercase letter into the
 * Unicode regional indicator range, so "US" gives U+1F1FA U+1F1F8.
 */
package flyp.android.util.text;

public class FlagAsciiUtil {

    private static final String TAG = "FlagAsciiUtil";

    public static String getFlagAscii(String countryCode) {
        int leftCh = Character.codePointAt(countryCode, 0) + 127397;
        int rightCh = Character.codePointAt(countryCode, 1) + 127397;

        return new String(Character.toChars(leftCh)) + new String(Character.toChars(rightCh));
    }
}
