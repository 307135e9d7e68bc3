/*
 * Downloads the list of system plans, saves them locally and then hands the list to a listener.
 * run() issues the backend request. onStringResponse parses a GET_PLANS reply and starts a
 * SaveSystemPlansTask on the thread pool. onPlansSaved forwards the parsed list, and the plans
 * field carries it across the asynchronous save.
 */
package flyp.android.volley.routines.purchase;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.plan.SaveSystemPlansTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.ArrayList;
import java.util.List;

public class GetSystemPlansRoutine extends StringRoutine implements SaveSystemPlansTask.SaveSystemPlansListener {

    private static final String TAG = "GetSystemPlansRoutine";
    private PlanDAO planDAO;
    private VolleyBackend backend;
    private GetPlansListener listener;
    private Log log;
    /**
     * Starts as an empty list so it is never null before a reply; the parsed result replaces it
     * wholesale.
     */
    private List<SystemPlan> plans = new ArrayList<>();

    public GetSystemPlansRoutine(PlanDAO planDAO, VolleyBackend backend, GetPlansListener listener) {
        super(listener);
        this.planDAO = planDAO;
        this.backend = backend;
        this.listener = listener;
        this.log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        backend.getSystemPlans(this);
    }

    @Override
    public void onStringResponse(Call call, String response) {

        if (call.equals(Call.GET_PLANS)) {
            plans = JsonParser.getSystemPlans(response);
            new SaveSystemPlansTask(planDAO, plans, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onPlansSaved(Integer result) {
        // The save task's result is not passed on; the listener always receives Call.GET_PLANS and
        // the list parsed earlier, whatever the save reported.
        listener.onPlansRetrieved(Call.GET_PLANS, plans);
    }

    public interface GetPlansListener extends RoutineListener {

        void onPlansRetrieved(Call call, List<SystemPlan> plans);
    }

}
