/*
 * Reads the default display's size in pixels through the WindowManager and returns it as a
 * two-element array, width first and height second.
 */
package flyp.android.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

    private static final String TAG = "DisplayUtil";


    public static int[] getScreenSIze(WindowManager windowManager) {

        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Width comes before height, so metrics of 1080 by 1920 pixels give {1080, 1920}.
        int[] result = {width, height};

        return result;

    }


}
