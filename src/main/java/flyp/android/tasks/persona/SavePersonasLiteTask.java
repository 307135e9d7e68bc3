/*
 * Stores a list of personas in the background, creating new ones and updating those already stored
 * by id, then reports 1 or -1 to the listener. Before each update it compares the stored and
 * incoming persona through AnalyticsManager, and it may log a trial purchase.
 */
package flyp.android.tasks.persona;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PersonaDAO;
import flyp.android.tasks.SaveTask;
import flyp.android.util.analytics.AnalyticsManager;

import java.math.BigDecimal;
import java.util.List;

public class SavePersonasLiteTask extends SaveTask {

    private static final String TAG = "SavePersonasLiteTask";

    private Log log;

    private List<Persona> personas;
    private PersonaDAO personaDAO;
    private SavePersonasLiteListener listener;

    public SavePersonasLiteTask(List<Persona> personas, PersonaDAO personaDAO,
                                SavePersonasLiteListener listener) {

        this.personas = personas;
        this.personaDAO = personaDAO;
        this.listener = listener;
        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            // Personas are saved one at a time with no rollback. A Throwable at any point,
            // including in the analytics check, stops the loop and returns -1, while earlier
            // personas stay saved.
            for (Persona persona: personas) {
                Persona oldPersona = personaDAO.getPersonaforId(persona.getId());
                if (oldPersona == null) {
                    personaDAO.create(persona);
                } else {
                    // The stored persona is read before the update, so the check sees its values
                    // alongside the incoming ones.
                    checkFacebookTrial(oldPersona, persona);
                    personaDAO.update(persona);
                }
            }
            return 1;
        }
        catch (Throwable t) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        log.d(TAG, "save personas lite finished, result: " + result);
        listener.onPersonasLiteSaved(result);
    }

    private void checkFacebookTrial(Persona oldPersona, Persona persona){
        boolean checkpurchase = AnalyticsManager.INSTANCE.shouldTriggerTrialConversion(oldPersona, persona);
        if(checkpurchase) {
            // The sku of the stored persona is the one matched. "monthly" is checked first, and a
            // sku that matches neither logs nothing.
            if(oldPersona.getSku().contains("monthly")){
                AnalyticsManager.INSTANCE.logTrialPurchase(BigDecimal.valueOf(7.99),"USD");
            }else if (oldPersona.getSku().contains("yearly")){
                AnalyticsManager.INSTANCE.logTrialPurchase(BigDecimal.valueOf(79.99),"USD");
            }
        }
    }
    public interface SavePersonasLiteListener {
        void onPersonasLiteSaved(int result);
    }
}
