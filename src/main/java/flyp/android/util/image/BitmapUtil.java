package flyp.android.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for drawing on image resources.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";
    /**
     * Size used for a drawable without an intrinsic size, such as a plain shape.
     */
    private static final int DEFAULT_SIZE_DP = 48;
    /**
     * The text is this fraction of the image height.
     */
    private static final float TEXT_PROPORTION = 0.45f;
    /**
     * The text is centred this fraction of the height below the middle, leaving the calendar's top
     * band clear.
     */
    private static final float TEXT_OFFSET_PROPORTION = 0.08f;

    /**
     * Draws the text (e.g. the days left of a trial) centred on the drawable, in bold and the
     * given colour.
     *
     * @param ctx        for resources
     * @param drawableId the image to draw on, e.g. R.drawable.calendar
     * @param text       the text to write
     * @param color      the text colour
     * @return a new drawable holding the image with the text
     */
    public static Drawable writeTextOnDrawableForBanner(Context ctx, int drawableId, String text, int color) {
        Resources r = ctx.getResources();
        Drawable source = r.getDrawable(drawableId);

        int defaultSize = Math.round(DEFAULT_SIZE_DP * r.getDisplayMetrics().density);
        int width = source.getIntrinsicWidth() > 0 ? source.getIntrinsicWidth() : defaultSize;
        int height = source.getIntrinsicHeight() > 0 ? source.getIntrinsicHeight() : defaultSize;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, width, height);
        source.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height * TEXT_PROPORTION);

        // Centre the text's bounds vertically, then shift it down a little.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float x = width / 2f;
        float y = height / 2f + bounds.height() / 2f - bounds.bottom + height * TEXT_OFFSET_PROPORTION;
        canvas.drawText(text, x, y, paint);

        return new BitmapDrawable(r, bitmap);
    }
}
