/*
 * Collects, on a background thread, the flag URL of the stored plan for each persona, then hands a
 * status and the URL list to a listener on the main thread. doInBackground looks up each persona's
 * plan id through PlanDAO in list order. Personas whose plan is not found add nothing, so the list
 * can be shorter than the persona list. Any throwable stops the loop and reports -1.
 */
package flyp.android.tasks.plan;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.storage.PlanDAO;

import java.util.ArrayList;
import java.util.List;

public class GetUrlsTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "GetUrlsTask";

    /**
     * Status values for the listener; doInBackground returns the same numbers as the literals -1
     * and 1.
     */
    public static final  int FAILURE    = -1;
    public static final int SUCCESS     = 1;

    private GetUrlsListener     listener;
    private Log                 log;

    private PlanDAO             planDAO;
    private List<Persona>       personas;
    /**
     * Filled by doInBackground and read by onPostExecute, which AsyncTask runs only after the
     * background work has finished.
     */
    private List<String>        urls = new ArrayList<>();

    public GetUrlsTask(List<Persona> personas, PlanDAO planDAO, GetUrlsListener listener) {
        this.personas        = personas;
        this.planDAO            = planDAO;
        this.listener           = listener;
        log                     = Log.getInstance();
    }

    @Override
    protected void onPostExecute(Integer aInt) {
        super.onPostExecute(aInt);
        // On failure the listener still receives the list, holding whatever URLs were collected
        // before the error.
        listener.onUrlsGot(aInt, urls);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        log.d(TAG, "running");

        try {
            for(int i = 0; i < personas.size(); i++) {
                Persona p                       = personas.get(i);
                SystemPlanItem systemPlanItem   = planDAO.getPlanforId(p.getPlanId());

                // A missing plan is skipped rather than reported, so three personas with one
                // unknown plan id give two URLs.
                if(systemPlanItem != null) {
                    urls.add(systemPlanItem.getFlagUrl());
                }
            }
        } catch (Throwable e) {
            log.e(e);
            return -1;
        }

        return 1;
    }

    public interface GetUrlsListener {
        void onUrlsGot(Integer status, List<String> urls);
    }

}
