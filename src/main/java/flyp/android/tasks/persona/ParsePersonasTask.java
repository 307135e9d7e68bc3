/*
 * Parses a server response into a list of personas in the background and returns it to the
 * listener on the main thread. doInBackground fills the personas field through
 * JsonParser.getPersonas, logs each entry, and returns SUCCESS or FAILURE. onPostExecute passes
 * that code and the field to the listener.
 */
package flyp.android.tasks.persona;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PlanDAO;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.JsonParser;

import java.util.List;

public class ParsePersonasTask extends AsyncTask<Void, Integer, Integer> {

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private static final String TAG = "ParsePersonasTask";

    private Log log;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private String response;
    private List<Persona> personas;
    private ParsePersonasListener listener;

    public ParsePersonasTask(String response, PlanDAO planDAO, FileUtil fileUtil, ParsePersonasListener listener) {
        this.response = response;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.listener = listener;
        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        log.d(TAG, "running");
        try {
            // The plan DAO and file util are handed straight to the parser. Any Throwable it
            // raises ends the step with FAILURE and leaves personas null.
            personas = JsonParser.getPersonas(response, planDAO, fileUtil);
        }
        catch (Throwable t) {
            log.d(TAG, "failed to parse personas - " + t);
            return FAILURE;
        }
        // A null list is reported as FAILURE; a failing toString only skips that log line.
        if (personas == null) {
            return FAILURE;
        }
        // An empty list skips this loop, and the step still returns SUCCESS with the empty list.
        for (Persona persona: personas) {
            try {
                log.d(TAG, " persona parsed! - " + persona.toString());
            }
            catch (Throwable t) {
                log.d(TAG, "failed to log parsed persona - " + t);
            }
        }
        return SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // personas is null whenever the result is FAILURE.
        listener.onPersonasParsed(result, personas);
    }

    /**
     * result is SUCCESS (1) or FAILURE (-1); on SUCCESS, personas may be an empty list.
     */
    public interface ParsePersonasListener {
        void onPersonasParsed(Integer result, List<Persona> personas);
    }
}
