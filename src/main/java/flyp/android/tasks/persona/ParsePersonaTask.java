/*
 * Turns a server response string into a Persona on a background thread. doInBackground calls
 * JsonParser.getPersona with the plan DAO and file util and stores the result in a field.
 * onPostExecute hands that field to the listener along with SUCCESS or FAILURE.
 */
package flyp.android.tasks.persona;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PlanDAO;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.JsonParser;

public class ParsePersonaTask extends AsyncTask<Void, Integer, Integer> {

    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    private static final String TAG = "ParsePersonaTask";

    private Log log;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private String response;
    private Persona persona;
    private ParsePersonaListener listener;

    public ParsePersonaTask(String response, PlanDAO planDAO, FileUtil fileUtil, ParsePersonaListener listener) {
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
            persona = JsonParser.getPersona(response, planDAO, fileUtil);
            // If getPersona returns null, this toString throws, and FAILURE is returned with
            // persona null. If parsing itself throws, persona is never assigned. A Throwable from
            // toString on a non-null persona also gives FAILURE, but then persona is set.
            log.d(TAG, "persona parsed! " + persona.toString());
            return SUCCESS;

        }
        catch (Throwable t) {
            log.d(TAG, "persona parsing failed: " + t);
        }
        return FAILURE;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onPersonaParsed(result, persona);
    }

    public interface ParsePersonaListener {
        void onPersonaParsed(Integer result, Persona persona);
    }
}
