package may.will.emojitextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Convenience subclass of TextView which adds support for emoji encoding/decoding.
 */
public class EmojiTextView extends TextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet set) {
        super(context, set);
    }

    public EmojiTextView(Context context, AttributeSet set, int defStyleRes) {
        super(context, set, defStyleRes);
    }

    /**
     * Get the TextView text in java string format. 
     */
    public final String getTextWithEmojis() {
        // Works on a plain String copy of the displayed text, so styling spans are not included.
        return EmojiHandler.encodeJava(getText().toString());
    }

    /**
     * Opposite of above 
     */
    public final void setTextWithEmojis(String text) {
        // Pairs with getTextWithEmojis. Escaped emoji are decoded before they are displayed.
        setText(EmojiHandler.decodeJava(text));
    }

}
