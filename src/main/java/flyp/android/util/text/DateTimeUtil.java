/*
 * Converts between timestamp strings and Date objects using one shared set of SimpleDateFormat
 * patterns. Strings in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern are read as UTC by commDateTime, and
 * the parse and format methods pass through it before rendering in a display pattern in the
 * device's default time zone. Failed parses give null or an empty string rather than an exception.
 */
package flyp.android.util.text;

import flyp.android.logging.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.ocpsoft.prettytime.Duration;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * A single shared instance holds every formatter. SimpleDateFormat keeps mutable state and is not
 * thread-safe, so the methods background tasks reach, and those sharing their formatters, are
 * synchronized.
 */
public class DateTimeUtil {

    private static DateTimeUtil instance;

    private static final String TAG = "DateTimeUtil";

    private Log log;

    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat commDateTime;
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat trialDateFormat;
    private SimpleDateFormat todayDateFormat;
    private SimpleDateFormat daysDateFormat;
    private SimpleDateFormat photoFileFormat;

    public static DateTimeUtil getInstance() {
        if (instance == null) {
            instance = new DateTimeUtil();
        }
        return instance;
    }

    private DateTimeUtil() {
        log = Log.getInstance();
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        commDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        // Setting UTC makes the literal 'Z' in the pattern hold; without it the string would be
        // read as device local time and shifted by the device offset.
        commDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        trialDateFormat = new SimpleDateFormat("MMMM dd 'at' hh:mm a");
        todayDateFormat = new SimpleDateFormat("h:mm aa");
        daysDateFormat = new SimpleDateFormat("MM/dd/yy");
        photoFileFormat  = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    public String getSimpleTime() {
        Calendar c = Calendar.getInstance();
        return dateTimeFormat.format(c.getTime());
    }

    public synchronized String getCommDateTime() {
        return commDateTime.format(new Date());
    }

    /**
     * Any failure, including a null or malformed string, is logged and yields null, which callers
     * such as the persona sort must handle.
     */
    public synchronized Date parse(String date) {
        Date result = null;

        try {
            result = commDateTime.parse(date);
        } catch(Throwable t) {
            log.d(TAG, "ERROR - timestamp: " + date);
            result = null;
        }

        return result;
    }

    /**
     * Reads a UTC timestamp and renders it as MM/dd/yyyy in local time; an unparseable input gives
     * an empty string.
     */
    public synchronized String formatTimestamp(String timestamp) {
        try {
            return simpleDateFormat.format(commDateTime.parse(timestamp));
        } catch(Throwable t) {
            return "";
        }
    }

    public synchronized String formatTrialTimestamp(String timestamp) {
        try {
            return trialDateFormat.format(commDateTime.parse(timestamp));
        } catch(Throwable t) {
            return "";
        }
    }

    public synchronized String formatDate (Date date) {
        return daysDateFormat.format(date);
    }

    public String formatPrettyTimeTimestamp(Date date) {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        PrettyTime prettyTime = new PrettyTime();
        String text = "";

        if(date != null)
            text = prettyTime.format(date);

        // PrettyTime describes a date slightly in the future as moments from now; that wording is
        // replaced so near-future times read as past.
        if(text.contains("moments from now")) {
            text = "moments ago";
        }

        // approximateDuration gives a negative quantity for past dates, so five minutes ago is -5
        // minutes and passes the check below, while one or two minutes ago keep the relative text.
        Duration approx = prettyTime.approximateDuration(date);


        // Minute durations beyond two units show the clock time instead of relative text
        if(approx.getQuantity() < -2 && approx.getUnit().getMillisPerUnit() == 60000) {
            todayDateFormat.setTimeZone(tz);
            text = todayDateFormat.format(date);
        }

        // Hour durations also show the clock time
        if(approx.getUnit().getMillisPerUnit() == 3600000) {
            todayDateFormat.setTimeZone(tz);
            text = todayDateFormat.format(date);
        }

        return text;
    }

    public synchronized String generateFileName(String prefix) {
        return prefix + photoFileFormat.format(new Date());
    }
}
