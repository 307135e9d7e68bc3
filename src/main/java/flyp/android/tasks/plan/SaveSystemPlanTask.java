/*
 * Stores one system plan on a background thread and reports 1 or -1 to a listener on the main
 * thread. A plan is created when the store holds no plan with its system plan id and updated
 * otherwise. Any throwable from the lookup or the write is logged only as "failure" and becomes
 * -1.
 */
package flyp.android.tasks.plan;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.SaveTask;

public class SaveSystemPlanTask extends SaveTask {

    private static final String TAG = "SaveSystemPlanTask";

    private SaveSystemPlanListener     listener;
    private Log                        log;

    private PlanDAO                    planDAO;
    private SystemPlan                 plan;

    public SaveSystemPlanTask(PlanDAO planDAO, SystemPlan plan, SaveSystemPlanListener listener) {
        this.planDAO         = planDAO;
        this.plan            = plan;
        this.listener        = listener;
        log                  = Log.getInstance();
    }

    @Override
    protected void onPostExecute(Integer aInt) {
        super.onPostExecute(aInt);
        // Runs on the main thread after doInBackground and forwards its status unchanged.
        listener.onPlanSaved(aInt);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        log.d(TAG, "running");
        try{
            SystemPlanItem dbPlan = planDAO.getPlanforId(plan.getSystemPlanId());
            // A null lookup result is the only case that leads to create; any stored plan with
            // this id leads to update.
            if(dbPlan == null) {
                planDAO.create(plan);
            } else {
                planDAO.update(plan);
            }
        }catch (Throwable e) {
            log.d(TAG, "failure");
            return -1;
        }
        return 1;
    }

    public interface SaveSystemPlanListener {
        void onPlanSaved(Integer status);
    }

}
