/*
 * Draws either a hue by saturation field or, when flagged as a brightness bar, a black to colour
 * bar, and turns touches into changes of one shared HSV array per view. A field linked to a bar
 * pushes its hue and saturation into the bar on every pick and on setColor, while the bar alone
 * holds the value that the field's getColor reads back. Touch picks update hsv, redraw and notify,
 * whereas setColor only redraws. Shaders depend on the view's size, so they are rebuilt in
 * onSizeChanged and whenever the colour changes.
 */
package flyp.android.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker drawn as a gradient. On its own it is a hue (left to right) by saturation (top to
 * bottom) field. The view passed to setBrightnessGradientView becomes a brightness bar, black to
 * the picked colour, that follows this field. Listeners hear only touches: a pick on the field is
 * also reported by the brightness bar, with the bar's brightness applied. setColor reports nothing.
 */
public class GradientView extends View {

    private static final String TAG = "GradientView";

    /**
     * Red sits at both ends so the strip wraps; with null positions the seven stops are evenly
     * spaced, 60 degrees of hue apart, matching x = hue / 360 * w in onDraw.
     */
    private static final int[] HUES = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    public interface OnColorChangedListener {
        void onColorChanged(GradientView source, int color);
    }

    private OnColorChangedListener listener;
    private GradientView brightnessView;
    /**
     * Set to true only by another view's setBrightnessGradientView; it switches drawing, picking
     * and whether setColor keeps the value.
     */
    private boolean brightness;

    // hue, saturation, value
    private final float[] hsv = {0f, 1f, 1f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = getResources().getDisplayMetrics().density;
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(2 * density);
        pointerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the given view into this field's brightness bar and gives it the current hue and
     * saturation.
     */
    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        view.brightness = true;
        view.setHueSaturation(hsv[0], hsv[1]);
    }

    /**
     * Shows the given colour without reporting it: the field takes its hue and saturation, the
     * brightness bar (if any) takes all three.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        if (brightnessView != null) {
            // The value is written before setHueSaturation, whose redraw then shows the bar's new
            // value and hue together.
            brightnessView.hsv[2] = hsv[2];
            brightnessView.setHueSaturation(hsv[0], hsv[1]);
        }
        // A field always shows full-value colours, so its own value is pinned to 1; a bar keeps it
        // because the bar is where brightness lives.
        if (!brightness) {
            hsv[2] = 1f;
        }
        updateShaders();
        invalidate();
    }

    private void setHueSaturation(float hue, float saturation) {
        hsv[0] = hue;
        hsv[1] = saturation;
        updateShaders();
        invalidate();
    }

    private int getColor() {
        if (brightnessView != null) {
            // With a linked bar the value comes from the bar, e.g. a field at hue 120, saturation
            // 0.5 with bar value 0.25 gives a dark, half-saturated green.
            return Color.HSVToColor(new float[]{hsv[0], hsv[1], brightnessView.hsv[2]});
        }
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShaders();
    }

    private void updateShaders() {
        int w = getWidth();
        int h = getHeight();
        // Before layout both sizes are 0 and no gradient can span them; onSizeChanged calls again
        // once a size is known.
        if (w == 0 || h == 0) return;

        if (brightness) {
            // The bar runs from black to the full-value colour, so x maps linearly to value:
            // onDraw puts the pointer at value * w and pick sets value = fx.
            int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
            paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
            // The overlay fades from clear at the top to white at the bottom, so y = 0 is
            // saturation 1 and y = h is saturation 0, matching y = (1 - saturation) * h.
            overlayPaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        canvas.drawRect(0, 0, w, h, paint);

        float x;
        float y;
        if (brightness) {
            x = hsv[2] * w;
            y = h / 2f;
        } else {
            canvas.drawRect(0, 0, w, h, overlayPaint);
            x = hsv[0] / 360f * w;
            y = (1f - hsv[1]) * h;
        }

        // The radius is capped at half the height so the ring fits a thin bar; a black ring one
        // density wider goes under the white one so the pointer shows on light and dark areas.
        float radius = Math.min(8 * density, h / 2f);
        pointerPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, radius + density, pointerPaint);
        pointerPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Clamping pins drags outside the view to its edge, e.g. x = -20 gives fx = 0, hue
                // 0.
                float fx = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                float fy = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                pick(fx, fy);
                if (event.getAction() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void pick(float fx, float fy) {
        if (brightness) {
            hsv[2] = fx;
        } else {
            // fx = 1 would give 360; the cap keeps the right edge at 359.9.
            hsv[0] = Math.min(fx * 360f, 359.9f);
            hsv[1] = 1f - fy;
            if (brightnessView != null) {
                brightnessView.setHueSaturation(hsv[0], hsv[1]);
                // The bar's getColor applies its own value, since the bar has no linked view of
                // its own.
                brightnessView.notifyColorChanged();
            }
        }
        invalidate();
        notifyColorChanged();
    }

    private void notifyColorChanged() {
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
    }
}
