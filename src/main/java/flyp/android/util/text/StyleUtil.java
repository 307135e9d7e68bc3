/*
 * Supplies persona display names and colors and recolors Android text widgets. A null persona
 * stands for the combined view: it is named "All Numbers" and gets the flyp_all_green resource
 * color, while a real persona's color comes from AssetManager by its color index. stylizeEditText
 * applies one color to the text, the background tint and, through reflection on TextView
 * internals, the cursor.
 */
package flyp.android.util.text;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import flyp.android.R;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.image.AssetManager;

import java.lang.reflect.Field;

public class StyleUtil {

    private final static String TAG = "StyleUtil";

    private static StyleUtil instance;

    private Resources resources;
    private AssetManager assetManager;

    /**
     * The first call fixes the Resources; later calls return the existing instance and ignore
     * their argument.
     */
    public static StyleUtil getInstance(Resources resources) {
        if (instance == null) {
            instance = new StyleUtil(resources);
        }
        return instance;
    }

    private StyleUtil(Resources resources) {
        this.resources = resources;
        assetManager = AssetManager.getInstance();
    }

    public String determineName(Persona persona) {
        String name = "All Numbers";

        if(persona != null) {
            name = persona.getName();
        }

        return name;
    }

    public int determineColor(Persona persona) {
        if(persona == null) {
            return resources.getColor(R.color.flyp_all_green);
        }

        return assetManager.getPersonaColor(persona.getColorIndex());
    }

    /**
     * Walks the view tree depth first and sets every TextView descendant, including EditText, to
     * black; a TextView ends the walk on its branch.
     */
    public void changeSearchViewTextColor(View view) {

        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.BLACK);
                return;
            }
            else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {

                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    public void stylizeEditText(EditText editText, @ColorInt int color) {
        editText.setTextColor(color);

        setEditTextBottomLineColor(editText, color);
        setCursorColor(editText, color);
    }

    public void setEditTextBottomLineColor(EditText editText, @ColorInt int color) {
        Drawable background = editText.getBackground();
        // SRC_ATOP paints the color over the drawable's opaque pixels only, so its shape stays and
        // only its color changes.
        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setCursorColor(EditText editText, @ColorInt int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // mCursorDrawableRes holds the resource id of the cursor drawable set on the view; it
            // is read so the same drawable can be reloaded and tinted.
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The editor's mCursorDrawable field is an array, filled here with the same tinted
            // drawable in both slots.
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
            // Reflection targets may be missing on this platform version
        }
    }
}
