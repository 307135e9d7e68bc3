/*
 * Builds an HTML footer that follows two line breaks with bold Error and Date labels and the given
 * values.
 */
package flyp.android.util.text;

public class ErrorUtil {

    public static String getFooter(String currentDateTime, String errorMessage) {
        return "<br/><br/>"
                + "<b>Error:</b> " + errorMessage + "<br/>"
                + "<b>Date:</b> " + currentDateTime;
    }
}
