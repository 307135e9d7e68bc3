package flyp.android.pojo.mms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.util.file.FileManager;
import flyp.android.util.mms.DisplayMetrics;
import flyp.android.util.mms.PhotoUtil;

import java.io.File;
import java.io.IOException;

/**
 * An image part that holds a full-size bitmap and a thumbnail in memory. Callers free them with
 * recycle.
 */
public class Image extends Mms {

    private static final String TAG = "Image";
    /**
     * These are fractions of the screen size. For a 1080x1920 display the bounds are 918 px wide
     * and 787 px high.
     */
    private static final double PROP_HEIGHT = 0.41;
    private static final double PROP_WIDTH = 0.85;
    /**
     * Thumbnails are extracted as a 400x400 square.
     */
    private static final int THUMB_DIMENS = 400;
    private static final int ROTATE_90_DEGREES = 90;

    private Bitmap thumbBitmap;
    private Bitmap imageBitmap;
    private Log log;
    private PhotoUtil photoUtil;
    private FileManager fileManager;
    private int resizeWidthDimen;
    private int resizeHeightDimen;

    public Image(PhotoUtil photoUtil, FileManager fileManager) {
        // Starts with no file; generateTemporaryFiles creates one only when it is needed.
        super(MmsType.IMAGE, null);
        init(photoUtil, fileManager);
    }

    public Image(String threadId, String commRecordId, String numPart, PhotoUtil photoUtil,
                 FileManager fileManager, File file) {
        super(threadId, commRecordId, numPart, MmsType.IMAGE, file);
        init(photoUtil, fileManager);
    }

    public Image(PhotoUtil photoUtil, FileManager fileManager, File file) {
        super(MmsType.IMAGE, file);
        init(photoUtil, fileManager);
    }

    private void init(PhotoUtil photoUtil, FileManager fileManager) {
        this.photoUtil = photoUtil;
        this.fileManager = fileManager;
        log = Log.getInstance();
        setResizeDimens(DisplayMetrics.getInstance());
    }

    /**
     * Generate thumb thumbBitmap from file
     */
    public void generateThumbBitmap() {
        imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (imageBitmap != null) {
            // decodeFile returns null for an unreadable or missing file; in that case no thumbnail
            // is made.
            thumbBitmap = photoUtil.extractThumbnail(imageBitmap, THUMB_DIMENS, THUMB_DIMENS);
            // The full bitmap is recycled here and the field cleared, so loadImageBitmap decodes it
            // again when needed.
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    /**
     * Decodes image bitmap from file
     */
    public void loadImageBitmap() {
        // Decodes only once; an already loaded bitmap is kept as it is.
        if (imageBitmap == null && file != null) {
            imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            log.d(TAG, "loading bitmap from file imageBitmap: " + imageBitmap);
        }
    }

    /**
     * Recycle thumbBitmap
     */
    public void recycleThumb() {
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
    }

    /**
     * Recycles the image we have stored in memory.
     */
    public void recycleImage() {
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            log.d(TAG, "recycling image");
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    /**
     * Attempt to recycle both thumbnail and image bitmaps and clean up temporary files
     *
     * @param cleanup clean up any temporary files
     */
    public void recycle(boolean cleanup) {
        recycleThumb();
        recycleImage();
        if (cleanup)
            cleanupTemporaryFiles();
    }

    /**
     * Clean up any temporary files that were generated
     */
    public void cleanupTemporaryFiles() {
        if (file != null && file.exists()) {
            file.delete();
        }
        // The file is cleared even when it was already gone, so a later generateTemporaryFiles
        // creates a fresh one.
        file = null;
    }

    /**
     * Lazy instantiate temporary media files - by doing this as we need them if intermediary
     * processing steps fail we won't generate un-necessary files
     *
     * @throws IOException - if createEmptyFile fails
     */
    public void generateTemporaryFiles() throws IOException {
        // An existing file is reused, so repeated calls create at most one temp file.
        if (file == null) {
            // get empty temp file
            file = fileManager.createEmptyFile(".jpg");
            if (file != null) log.d(TAG, "file generated: " + file.getAbsolutePath());
        }
    }

    /**
     * Optimizes the image using filePath of image file and our desired width/height dimens
     * Opens image as imageBitmap then rotates image by original rotation degrees
     *
     * @throws IOException - if processing the image file fails
     */
    public void optimize(String photoPath) throws IOException {
        // A null path means processing this object's own file, which must then be set.
        if (photoPath == null)
            photoPath = file.getAbsolutePath();

        // The orientation is read from the original file before resizing, so it can be applied to
        // the resized bitmap.
        int rotatedDegrees = photoUtil.imageOrientationValidator(photoPath);

        log.d(TAG, "resizeWidth: " + resizeWidthDimen);
        // resize original image from phone
        imageBitmap = photoUtil.resizeImage(photoPath, resizeWidthDimen, resizeHeightDimen);
        log.d(TAG, "resized image to - width: " + imageBitmap.getWidth() + " height: " + imageBitmap.getHeight());

        // rotate resized image
        imageBitmap = photoUtil.rotateImage(imageBitmap, rotatedDegrees);
    }

    /**
     * Rotates the thumb 90 degrees
     */
    public void rotateImages() {
        // Only the thumbnail is rotated; imageBitmap is left untouched.
        thumbBitmap = photoUtil.rotateImage(thumbBitmap, ROTATE_90_DEGREES);
    }

    /**
     * Saves image bitmap to file, overwriting original image file
     *
     * @throws IOException - if saving the file fails
     */
    public void saveImageToFile() throws IOException {
        // Requires both file (see generateTemporaryFiles) and imageBitmap (see optimize or
        // loadImageBitmap) to be set.
        fileManager.saveImageToFile(file, imageBitmap);
    }

    /**
     * Get thumbnail bitmap
     *
     * @return thumbnail bitmap
     */
    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    /**
     * Get full size image bitmap, must be previously loaded
     *
     * @return full size image bitmap
     */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public Uri getImageUri(Context context) {
        if (file != null) {
            // The authority is the package name plus ".fileprovider". A FileProvider with exactly
            // that authority must be declared, and it must cover the file's directory.
            return FileProvider.getUriForFile(context, String.format("%s.fileprovider",
                    context.getPackageName()), file);
        }
        return null;
    }

    /**
     * Set the max image width and height for resizing images
     *
     * @param displayMetrics instance
     */
    private void setResizeDimens(DisplayMetrics displayMetrics) {
        // Scale device screen resolution down to the max image dimens
        resizeWidthDimen = (int) (displayMetrics.widthPixels * PROP_WIDTH);
        // The int cast truncates: 1920 * 0.41 = 787.2 gives 787.
        resizeHeightDimen = (int) (displayMetrics.heightPixels * PROP_HEIGHT);
    }

}
