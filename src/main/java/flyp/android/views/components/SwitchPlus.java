/*
 * A Switch that tints its thumb and track on every setChecked call. When checked, both take the
 * color from setColor; when unchecked, the thumb is light gray and the track is black. setColor
 * only stores the value, so the tint changes at the next setChecked call. No tint is applied below
 * API 16.
 */
package flyp.android.views.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchPlus extends Switch {

    private static final String TAG = SwitchPlus.class.getSimpleName();

    /**
     * Holds 0 until setColor is called, so a checked switch tints with 0 until then.
     */
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public SwitchPlus(Context context) {
        super(context);
    }

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        changeColor(checked);
    }

    private void changeColor(boolean checked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int thumbColor;
            int trackColor;

            if (checked) {
                thumbColor = color;
                trackColor = color;
            } else {
                thumbColor = Color.argb(255, 236, 236, 236);
                trackColor = Color.argb(255, 0, 0, 0);
            }

            try {
                // MULTIPLY scales each drawable pixel by the color, so white areas take the exact
                // color and darker areas stay proportionally darker.
                getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
            }catch (NullPointerException e) {
                // Thumb or track drawable may be missing; leave colors unchanged
            }
        }
    }


}
