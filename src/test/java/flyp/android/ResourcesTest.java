/*
 * Inflates, under the app theme, every layout and menu that R declares and that has an XML file in
 * this module's res folders. Each failure is collected with its root cause instead of stopping the
 * test, so one run reports every broken resource at once.
 */
package flyp.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Every layout and menu the code names inflates with the app's theme, with the view classes it holds. */
public class ResourcesTest extends AppTest {

    @Test
    public void everyLayoutAndMenuInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Views read their theme attributes from this wrapper, so each layout and menu is checked
        // against R.style.AppTheme rather than against the bare activity's own theme.
        ContextThemeWrapper themed = new ContextThemeWrapper(activity, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        StringBuilder failures = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            // R.layout can hold names with no file in this module's layout folder; those are
            // skipped, so only this app's own layouts are inflated.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue;
            // their root views take their activity as listener: the activities' tests inflate them
            if (Arrays.asList("activity_number_selector", "activity_validate", "activity_voicemail")
                    .contains(f.getName())) continue;
            try {
                FrameLayout parent = new FrameLayout(themed);
                // Only view_poc_onboard is attached to the parent as it is inflated.
                // LayoutInflater requires a parent and attachToRoot true for a layout whose root
                // is <merge>.
                boolean merge = f.getName().equals("view_poc_onboard");
                assertNotNull(inflater.inflate(f.getInt(null), parent, merge));
            } catch (Throwable t) {
                failures.append("layout ").append(f.getName()).append(": ").append(t).append('\n');
                // The outer throwable can be a wrapper around the real error. Following getCause
                // to the end also records the root cause and its first stack frame.
                Throwable cause = t;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.append("  cause: ").append(cause).append(" at ").append(cause.getStackTrace()[0]).append('\n');
            }
        }
        for (Field f : R.menu.class.getFields()) {
            if (!new File("src/main/res/menu/" + f.getName() + ".xml").exists()) continue;
            try {
                // A PopupMenu supplies a ready Menu to inflate into, so no options-menu callback
                // is needed.
                Menu menu = new PopupMenu(themed, new FrameLayout(themed)).getMenu();
                new MenuInflater(themed).inflate(f.getInt(null), menu);
            } catch (Throwable t) {
                failures.append("menu ").append(f.getName()).append(": ").append(t).append('\n');
            }
        }
        if (failures.length() > 0) fail(failures.toString());
    }
}
