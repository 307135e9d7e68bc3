/*
 * Applies the same create-or-update rule to a list of system plans, one at a time in list order,
 * inside a single background task whose status goes to the listener. The first throwable ends the
 * loop. Plans before it stay written and later ones are not tried. The listener gets -1 with no
 * sign of which plan failed. An empty list writes nothing and reports 1.
 */
package flyp.android.tasks.plan;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.SaveTask;

import java.util.List;

public class SaveSystemPlansTask extends SaveTask {

    private static final String TAG = "SaveSystemPlansTask";

    private SaveSystemPlansListener     listener;
    private Log                         log;

    private PlanDAO                     planDAO;
    private List<SystemPlan>            planList;

    public SaveSystemPlansTask(PlanDAO planDAO, List<SystemPlan> planList, SaveSystemPlansListener listener) {
        this.planDAO         = planDAO;
        this.planList        = planList;
        this.listener        = listener;
        log                  = Log.getInstance();
    }

    @Override
    protected void onPostExecute(Integer aInt) {
        super.onPostExecute(aInt);
        listener.onPlansSaved(aInt);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        log.d(TAG, "running");
        try{
            for(int i = 0; i < planList.size(); i++) {
                SystemPlan plan         = planList.get(i);
                // Each plan gets its own lookup, so a list containing the same id twice creates it
                // first and then updates it.
                SystemPlanItem dbPlan   = planDAO.getPlanforId(plan.getSystemPlanId());
                if(dbPlan == null) {
                    planDAO.create(plan);
                } else {
                    planDAO.update(plan);
                }
            }

        }catch (Throwable e) {
            // Only the tag line is logged here; the exception itself is not passed to the logger.
            log.d(TAG, "failure");
            return -1;
        }
        return 1;
    }

    public interface SaveSystemPlansListener {
        void onPlansSaved(Integer status);
    }

}
