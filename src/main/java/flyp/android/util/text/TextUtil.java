/*
 * Static text helpers for display: initials, truncation, email checks, unicode-escape decoding,
 * contact titles, a build tag and a clock-style duration. They share no state; formatContactTitle
 * relies on MDNUtil to detect and format names that are phone numbers.
 */
package flyp.android.util.text;

import android.text.TextUtils;
import android.util.Patterns;

import flyp.android.config.Build;
import flyp.android.pojo.contact.Contact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    private static final String TAG = "TextUtil";

    public static String getInitials(String name) {
        String result = "";

        if(name != null) {
            try {
                // Splitting on single spaces yields empty parts for repeated spaces: "a  b" gives
                // "a", "" and "b", the empty part throws in substring, and the catch leaves "A".
                // "red green blue" gives "RG".
                String[] nameParts = name.split(" ");

                for (int i = 0; i < nameParts.length; i++) {
                    result += nameParts[i].trim().substring(0, 1).toUpperCase();
                    // At most the first two words contribute
                    if (i == 1) {
                        return result;
                    }
                }
            } catch(Throwable t) {
                // Keep the initials collected so far
            }
        }

        return result;
    }

    public static String truncateName(String name, int numChars) {
        String result = "";

        if(name != null) {
            result = name;
            if (result.length() > numChars) {
                // The ellipsis is added after the cut, so the result has numChars + 3 characters;
                // "abcdef" with 3 gives "abc...".
                result = result.substring(0, numChars) + "...";
            }
        }

        return result;
    }

    public static final boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static String convertUnicode(CharSequence text) {
        StringBuffer sb = new StringBuffer();
        Pattern pat = Pattern.compile("\\\\u([0-9a-fA-F]{4,4})\\b");
        Matcher mat = pat.matcher(text);
        while (mat.find())
        {
            mat.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(mat.group(1), 16))));
        }

        mat.appendTail(sb);
        return sb.toString();
    }

    public static String formatContactTitle(Contact contact, String countryCode,
                                            MDNUtil mdnUtil) {
        String result = contact.getName();
        if(MDNUtil.isNumber(result)) {
            result = mdnUtil.formatInternational(result, countryCode);
        }
        else {
            String phoneType = contact.getPhoneType();
            if(phoneType != null) {
                phoneType = "(" + phoneType + ")";
                result += " " + phoneType;
            }
        }

        return result;
    }

    public static String getBuildText() {
        String environment = "";
        if(!Build.isRelease()) {
            if(Build.isQA()) {
                environment = "q";
            }
            else {
                environment = "release";
                // Takes the first letter of "release", so non-release, non-QA builds show "r";
                // release builds show an empty string.
                environment = environment.substring(0,1).toLowerCase();
            }
        }

        return environment;
    }

    public static String getDurationText(int ms) {
        int seconds = (ms / 1000) % 60 ;
        int minutes = (ms / (60 * 1000)) % 60;
        // Hours wrap at 24 and minutes are not zero-padded: 3,725,000 ms gives "1:2:05" and 65,000
        // ms gives "1:05".
        int hours   = (ms / (60 * 60 * 1000)) % 24;

        String result = "";
        if(hours > 0) {
            result = hours + ":";
        }
        result += minutes + ":";
        if(seconds < 10) {
            String temp = "0" + seconds;
            result += temp;
        }
        else result += seconds;

        return result;
    }
}
