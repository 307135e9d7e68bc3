/*
 * Fetches one system plan by id, stores it locally, then reports it. run() asks the backend for
 * the plan's details. The reply is parsed into the plan field, and a SaveSystemPlanTask writes it
 * through the PlanDAO on the thread pool. onPlanSaved then hands the save result and that same
 * plan to the listener, so the listener is only reached after both the reply and the save have
 * finished.
 */
package flyp.android.volley.routines.purchase;

import android.os.AsyncTask;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.plan.SaveSystemPlanTask;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class GetSystemPlanRoutine extends StringRoutine implements SaveSystemPlanTask.SaveSystemPlanListener{

    private static final String TAG = "GetSystemPlanRoutine";
    private VolleyBackend backend;
    private String planId;
    private PlanDAO planDAO;
    private GetPlanListener listener;
    private Log log;
    /**
     * Set in onStringResponse and read in onPlanSaved; it stays null until a GET_PLAN_DETAILS
     * reply arrives.
     */
    private SystemPlan plan;

    public GetSystemPlanRoutine(VolleyBackend backend, String planId, PlanDAO planDAO, GetPlanListener listener) {
        super(listener);
        this.backend = backend;
        this.planId = planId;
        this.planDAO = planDAO;
        this.listener = listener;
        this.log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        backend.getSystemPlanDetails(planId, this);
    }

    @Override
    public void onStringResponse(Call call, String response) {

        if (call.equals(Call.GET_PLAN_DETAILS)) {
            plan = JsonParser.getSystemPlan(response);
            // The save runs off the calling thread on the shared pool; the listener is told only
            // when the task calls back.
            new SaveSystemPlanTask(planDAO, plan, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onPlanSaved(Integer result) {
        listener.onPlanRetrieved(result, plan);
    }

    public interface GetPlanListener extends RoutineListener {

        void onPlanRetrieved(int result, SystemPlan plan);
    }
}
