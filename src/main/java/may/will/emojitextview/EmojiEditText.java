package may.will.emojitextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Convenience subclass of EditText which adds support for emoji encoding/decoding.
 */
public class EmojiEditText extends EditText {
    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet set) {
        super(context, set);
    }

    public EmojiEditText(Context context, AttributeSet set, int defStyleRes) {
        super(context, set, defStyleRes);
    }

    /**
     * Get the EditText text with emoji encoded as java escaped strings.
     */
    public final String getTextWithEmojis() {
        // Encodes a plain String copy of the text, so any spans on the editable are not included.
        return EmojiHandler.encodeJava(getText().toString());
    }

    /**
     * Opposite of above: sets the text, decoding java escaped emoji.
     */
    public final void setTextWithEmojis(String text) {
        // Round trips with getTextWithEmojis. Both are final, so subclasses cannot break the
        // pairing.
        setText(EmojiHandler.decodeJava(text));
    }

}
