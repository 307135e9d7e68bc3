/*
 * Saves one persona in the background and reports an integer status to the listener.
 * doInBackground looks up the stored persona by id through PersonaDAO and then creates or updates
 * it. onPostExecute logs the status and forwards it on the main thread.
 */
package flyp.android.tasks.persona;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;

/**
 * Stores a single persona: creates it when no persona with its id exists yet,
 * otherwise updates the stored one instead of creating a duplicate.
 */
public class SavePersonaLiteTask extends SaveTask {

    private static final String TAG = "UpdatePersonaTask";

    private Log log;
    private PersonaDAO personaDAO;
    private Persona persona;
    private SavePersonaLiteListener listener;

    public SavePersonaLiteTask(PersonaDAO personaDAO, Persona persona, SavePersonaLiteListener listener) {
        this.persona = persona;
        this.listener = listener;
        this.personaDAO = personaDAO;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            // The lookup, create and update sit in one try, so a Throwable from any of them is
            // logged and turns the status into -1; success is 1.
            Persona oldPersona = personaDAO.getPersonaforId(persona.getId());
            if(oldPersona == null)
                personaDAO.create(persona);
            else {
                android.util.Log.d("PersonaUpdate", "Persona Exists");
                // The expirations of both versions are logged before the update overwrites the
                // stored one.
                android.util.Log.d("PersonaUpdate", "New persona" + persona.getExpiration() + " old " + oldPersona.getExpiration());
                personaDAO.update(persona);
            }
            return 1;
        }
        catch (Throwable t) {
            log.e(TAG, "caught: " + t, t);
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        log.d(TAG, "persona saved result: " + result);
        listener.onPersonaSaved(result);
    }

    public interface SavePersonaLiteListener {
        void onPersonaSaved(Integer result);
    }
}
