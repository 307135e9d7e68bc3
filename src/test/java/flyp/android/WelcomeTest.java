/*
 * Checks the welcome dialogs the main screen shows. A registered user with one number first sees
 * the free-number text, and a number close to its minute cap later gets a warning that names the
 * minutes left.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import flyp.android.activities.MainActivity;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.dialog.WelcomeDialogUtil;

/** The main screen's welcome dialogs, on the conditions WelcomeDialogUtil holds. */
public class WelcomeTest extends AppTest {

    private static String shownMessage(MainActivity main) {
        DialogFragment[] shown = new DialogFragment[1];
        // Waits until a DialogFragment under the empty tag has created its dialog. It then reads
        // the message and dismisses the dialog, so the next call can find the following one.
        Host.waitFor("a welcome dialog", () -> (shown[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("")) != null && shown[0].getDialog() != null);
        String message = ((TextView) shown[0].getDialog().findViewById(android.R.id.message)).getText().toString();
        shown[0].dismiss();
        return message;
    }

    @Test
    public void freeNumberWelcomeOnceThenTheCapWarning() {
        MainActivity main = startRegistered(1);
        assertEquals(main.getString(R.string.activity_main_free_text), shownMessage(main));

        // a number with 10 of its minutes left warns of the cap
        Persona persona = FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0);
        // A cap of 100 minus 40 minutes in and 50 out leaves 10, the figure the warning must
        // contain.
        persona.setMaxMinutes(100);
        persona.setInMinutesActual(40);
        persona.setOutMinutesActual(50);
        FlypApp.setSelectedPersona(persona);
        WelcomeDialogUtil.getInstance(main, null, null).showWelcomeDialogs();
        assertTrue(shownMessage(main).contains("10"));
    }
}
