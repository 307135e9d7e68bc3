package flyp.android.util.mms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import flyp.android.logging.Log;

import java.io.IOException;

/**
 * Singleton helpers for MMS photos: orientation, resizing, rotating and thumbnails.
 */
public class PhotoUtil {

    private static final String TAG = "PhotoUtil";
    private static PhotoUtil instance;
    private Log log;

    public static PhotoUtil getInstance() {
        if (instance == null) {
            instance = new PhotoUtil();
        }
        return instance;
    }

    private PhotoUtil() {
        log = Log.getInstance();
    }

    /**
     * Reads the EXIF orientation of a photo file.
     *
     * @param photoPath path of the image file
     * @return degrees the image must be turned clockwise to stand upright: 0, 90, 180 or 270
     * @throws IOException if the file can't be read
     */
    public int imageOrientationValidator(String photoPath) throws IOException {
        ExifInterface exif = new ExifInterface(photoPath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        log.d(TAG, "orientation: " + orientation);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Decodes an image file scaled down to fit within maxWidth x maxHeight, keeping its aspect
     * ratio. An image already within the bounds keeps its size.
     *
     * @throws IOException if the file can't be decoded as an image
     */
    public Bitmap resizeImage(String photoPath, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("unable to decode image: " + photoPath);
        }

        // Decode at the largest power of two reduction that still covers the bounds, then scale
        // exactly.
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(photoPath, options);
        if (decoded == null) {
            throw new IOException("unable to decode image: " + photoPath);
        }

        float scale = Math.min((float) maxWidth / decoded.getWidth(), (float) maxHeight / decoded.getHeight());
        if (scale >= 1f) {
            return decoded;
        }
        int newWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap resized = Bitmap.createScaledBitmap(decoded, newWidth, newHeight, true);
        if (resized != decoded) {
            decoded.recycle();
        }
        return resized;
    }

    /**
     * Rotates a bitmap clockwise by the given degrees. With 0 degrees the same bitmap is returned.
     */
    public Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Center-cropped thumbnail of the given size. It is always a bitmap of its own, since callers
     * recycle the source right after.
     */
    public Bitmap extractThumbnail(Bitmap source, int width, int height) {
        Bitmap thumb = ThumbnailUtils.extractThumbnail(source, width, height);
        if (thumb == source) {
            thumb = source.copy(source.getConfig(), false);
        }
        return thumb;
    }
}
