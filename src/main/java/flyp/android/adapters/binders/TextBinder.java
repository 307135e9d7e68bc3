/*
 * Fills a plain text message row with the timestamp and the communication's content, applying the
 * given bubble drawable and text color to the message text.
 */
package flyp.android.adapters.binders;

import android.graphics.drawable.Drawable;

import flyp.android.adapters.holders.TextMessageHolder;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;

public class TextBinder
{
    private static final String TAG = "TextBinder";
    private Log log;

    public TextBinder()
    {
        log = Log.getInstance();
    }

    /**
     * The drawable becomes the message text view's own background, so that view forms the bubble;
     * the content is also written to the debug log.
     */
    public void displayText(TextMessageHolder textHolder, Drawable drawable, Communication comm, String timeStamp, int color)
    {
        textHolder.timeStamp.setText(timeStamp);

        String text = comm.getContent();
        log.d(TAG, "content: " + text);

        textHolder.messageText.setText(text);
        textHolder.messageText.setBackground(drawable);
        textHolder.messageText.setTextColor(color);
    }
}
