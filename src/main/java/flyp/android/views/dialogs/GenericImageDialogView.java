/*
 * A dialog body that shows one HTML-formatted text and one image. onFinishInflate binds both
 * children, and setContent fills them.
 */
package flyp.android.views.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyp.android.R;

public class GenericImageDialogView extends LinearLayout {

    private static final String TAG = GenericImageDialogView.class.getSimpleName();

    private TextView t_textOne;
    private ImageView imageView;

    public GenericImageDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        t_textOne = findViewById(R.id.dialog_generic_text_one);
        imageView = findViewById(R.id.dialog_generic_image);
    }

    public void setContent(String text, Bitmap image) {
        // A null argument leaves that view's current content in place, so a reused view keeps its
        // old text or image.
        if (text != null) {
            // Html.fromHtml turns tags into styled spans, so markup is rendered rather than shown
            // literally.
            t_textOne.setText(Html.fromHtml(text));
        }

        if (image != null) {
            imageView.setImageBitmap(image);
        }
    }

}
