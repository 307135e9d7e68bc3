/*
 * Parses, validates and formats phone numbers through libphonenumber, always relative to a
 * two-letter region. Under the Solo build with region PH, inputs first pass through
 * preprocessPHNumber so that numbers dialed with 011 or written with a bare 63 are read as
 * international. Parse failures are logged, and the method falls back to returning its input, or
 * false for validation. formatNumberForContactDetails chains isValidNumber, toE164 and
 * formatInternational.
 */
package flyp.android.util.text;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import flyp.android.config.Build;
import flyp.android.logging.Log;

public class MDNUtil {

    private static final String TAG = "MDNUtil";

    private static MDNUtil instance;

    private PhoneNumberUtil phoneUtil;
    private Log log;

    public static MDNUtil getInstance() {
        if (instance == null) {
            instance = new MDNUtil();
        }
        return instance;
    }

    private MDNUtil() {
        phoneUtil = PhoneNumberUtil.getInstance();
        log = Log.getInstance();
    }

    public static String removeNonNumerics(String number) {
        return number.replaceAll("[^\\d]", "");
    }

    /**
     * Spaces are removed first; the pattern then accepts one or more optionally signed digit runs
     * with an optional decimal part, so "12-34" and "+5.0" match but "12a" and "(12)" do not.
     */
    public static boolean isNumber(String mdn) {
        mdn = mdn.replace(" ", "");

        return (mdn != null && mdn.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+"));
    }

    public String toE164(String countryCode, String mdn) {
        String number = mdn;
        if(Build.isSolo() && countryCode.equals("PH")) {
           number = preprocessPHNumber(mdn);
        }

        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(number, countryCode);

            return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            log.e(TAG, "caught: " + e);
        }
        // On parse failure the possibly preprocessed number is returned, not an E.164 string, so
        // callers cannot assume a leading plus.
        return number;
    }

    public String toNational(String countryCode, String mdn) {
        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(mdn, countryCode);

            return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            log.e(TAG, "caught: " + e);
        }
        return mdn;
    }

    public boolean isValidNumber(String countryCode, String s) {
        String phoneNumber = s.replaceAll(" ", "");
        if(Build.isSolo() && countryCode.equals("PH")) {
            phoneNumber = preprocessPHNumber(phoneNumber);
        }

        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, countryCode);
            // Checks validity for the given region specifically, so a number valid only in another
            // region returns false.
            return phoneUtil.isValidNumberForRegion(phoneNumberProto, countryCode);
        } catch (NumberParseException e) {
            // empty input, letters: not a number
            log.e(TAG, "caught: " + e);
        }

        return false;
    }

    public String formatNumberForContactDetails(String phoneNumber, String countryCode) {
        String strippedNum = removeNonNumerics(phoneNumber);
        String result = strippedNum;
        // Only digits remain, so a plus sign is lost and the digits are read as a national number
        // of countryCode; strings of nine digits or fewer are returned unformatted.
        if (strippedNum.length() > 9 && isValidNumber(countryCode, strippedNum)) {
            String e164 = toE164(countryCode, strippedNum);
            result = formatInternational(e164, countryCode);
        }else {
            log.d(TAG, "number: " + strippedNum + " doesn't pass format validation");
        }

        return result;
    }

    public String formatNumberNational(String phoneNumber, String countryCode) {
        String localCountryCode = countryCode;
        String number = phoneNumber;

        if(Build.isSolo() && localCountryCode.equals("PH")) {
            number = preprocessPHNumber(number);
        }

        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(number, localCountryCode);
            number = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (Throwable t) {
            log.e(TAG, "caught: " + t);
        }

        return number;
    }

    /**
     * Regions are tried in this fixed order and the first that validates wins; US is the fallback
     * and is returned without any check, including for empty or unparseable input.
     */
    public String getCountryCode(String mdn) {
        if(isValidNumber("UG", mdn)) {
            return "UG";
        }
        else if(isValidNumber("PH", mdn)) {
            return "PH";
        }
        else if(isValidNumber("GH", mdn)) {
            return "GH";
        }
        else if(isValidNumber("MX", mdn)) {
            return "MX";
        }
        else return "US";
    }

    public String formatInternational(String toFormat, String country) {
        String result = toFormat;

        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(toFormat, country);
            result = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch(Throwable t) {
            log.e(TAG, "caught: " + t);
        }

        return result;
    }

    private String preprocessPHNumber(String number) {
        String formatted = number;
        // A leading 011 becomes a plus, so 011 followed by 63 turns into +63.
        if(formatted.startsWith("011")) {
            formatted = formatted.replaceFirst("011", "+");
        }
        // A string of ten or more characters starting with 63 gets a plus so libphonenumber treats
        // 63 as the country calling code; shorter strings stay national numbers.
        if(formatted.length() >= 10 && !formatted.startsWith("+63")) {
            if(formatted.startsWith("63")) {
                formatted = "+" + formatted;
            }
        }
        return formatted;
    }
}
