/*
 * Saves a new persona and its greetings to local storage behind a spinner dialog. onPreExecute
 * shows the dialog, and doInBackground writes the greetings and then the persona. onPostExecute
 * dismisses the dialog and reports the persona with SUCCESS or FAILURE to the listener.
 */
package flyp.android.tasks.persona;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;

public class CreatePersonaTask extends AsyncTask<Void, Integer, Integer> {

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private static final String TAG = "CreatePersonaTask";

    private Log log;

    private Context ctx;
    private PersonaDAO personaDb;
    private GreetingDAO greetingDb;
    private Persona persona;
    private CreatePersonaListener listener;
    private ProgressDialog progressDialog;

    public CreatePersonaTask(Context ctx, PersonaDAO personaDb, GreetingDAO greetingDb, Persona persona, CreatePersonaListener listener) {
        log = Log.getInstance();
        this.ctx = ctx;
        this.personaDb = personaDb;
        this.greetingDb = greetingDb;
        this.persona = persona;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Context contextThemeWrapper = new ContextThemeWrapper(ctx, R.style.CustomDialogTheme);

        progressDialog = new ProgressDialog(contextThemeWrapper);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("Creating Persona...");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Greetings are written before the persona. If the greeting write throws, the persona
            // is not created; if the persona write throws, the greetings already written are left
            // in place. In both cases the Throwable is logged and FAILURE is returned.
            greetingDb.create(persona.getGreetings());
            personaDb.create(persona);
            return SUCCESS;
        }
        catch (Throwable t) {
            log.e(TAG, "caught: " + t, t);
        }
        return FAILURE;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        try {
            // A Throwable from dismiss is ignored so that the listener is still called.
            progressDialog.dismiss();
        } catch (Throwable t) {}

        listener.onPersonaCreated(persona, result);
    }

    /**
     * result is SUCCESS (1) or FAILURE (-1), and the persona passed back is the same object given
     * to the constructor.
     */
    public interface CreatePersonaListener {
        void onPersonaCreated(Persona persona, int result);
    }
}
