/*
 * Renders an activity's decor view into an ARGB_8888 bitmap and writes it as a PNG file. It also
 * builds an indented text outline of the visible view tree, giving each view's class, id name,
 * size and text. Both read views as laid out, so call them only after the screen has been
 * measured.
 */
package flyp.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Prints a screen's view tree and writes it as PNG, for the start. */
final class Screens {
    private Screens() {}

    static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A decor view that is not yet laid out has width or height 0, and createBitmap throws for
        // that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target file must have a parent folder; mkdirs creates it when it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A GONE view is skipped together with its whole subtree, while an INVISIBLE one is still
        // listed.
        if (v.getVisibility() == View.GONE) return;
        // Two spaces per level: a child of the root starts with two spaces, a grandchild with
        // four.
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // an id that has no resource name, so such a view is printed without one.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        sb.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v instanceof android.widget.TextView) {
            sb.append(" \"").append(((android.widget.TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
