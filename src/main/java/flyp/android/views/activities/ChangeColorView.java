/*
 * Lets the user pick a color from two linked GradientViews, then save or cancel. onFinishInflate
 * links the top gradient to the bottom one and listens on the bottom one. A change there stores
 * the color, shows it as a hex label in that color, paints both buttons and reports colorChanged.
 * Save hands the stored int to the listener and cancel only calls cancel. setListener must come
 * before the first pick or click, since both paths call the listener directly.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.views.components.GradientView;

public class ChangeColorView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "ChangeColorView";

    private Button bCancel;
    private Button bSave;

    private int color;
    private TextView colorText;
    private ChangeColorListener listener;
    private GradientView top, bottom;

    public interface ChangeColorListener {
        void colorChanged(int color);
        void save(int color);
        void cancel();
    }

    public ChangeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        top = findViewById(R.id.changeColorGradientTop);
        bottom = findViewById(R.id.changeColorGradientBottom);
        top.setBrightnessGradientView(bottom);
        colorText = findViewById(R.id.changeColorText);
        bottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView source, int color) {
                setColor(color);
                colorText.setTextColor(color);
                bCancel.setBackgroundColor(color);
                bSave.setBackgroundColor(color);
                // The mask drops the alpha byte: 0xFF3366CC becomes 0x3366CC and is shown as
                // "#3366CC".
                colorText.setText(String.format("#%06X", (0xFFFFFF & color)));
                listener.colorChanged(color);
            }
        });

        bCancel = findViewById(R.id.changeColorCancel);
        bSave = findViewById(R.id.changeColorSave);
        bCancel.setOnClickListener(this);
        bSave.setOnClickListener(this);
    }

    public void setListener(ChangeColorListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the label text, not the stored int, so after only setDefaultColor it still holds
     * whatever the label showed before.
     */
    public String getColor() {
        return colorText.getText().toString();
    }

    /**
     * Sets the picker and button colors and the color that save passes, so saving with no pick
     * keeps it; the text changes only when the user picks.
     */
    public void setDefaultColor(int color) {
        setColor(color);
        top.setColor(color);
        bCancel.setBackgroundColor(color);
        bSave.setBackgroundColor(color);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.changeColorCancel:
                listener.cancel();
                break;

            case R.id.changeColorSave:
                listener.save(color);
                break;
        }
    }
}
