/*
 * Lists the system plans the user can buy. onCreate tints the toolbar by persona count and fetches
 * the plans. onPlansRetrieved sorts them, keeps the available ones and hands them to the adapter.
 * It then downloads one flag per kept plan, tagged with its list position, which onBitmapResponse
 * uses as the row index. Picking a plan opens SystemPlanDetailsActivity with the plan parcel and
 * recharge set to false.
 */
package flyp.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.volley.VolleyError;

import flyp.android.R;
import flyp.android.adapters.SystemPlanAdapter;
import flyp.android.comparators.SystemPlanComparator;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.views.activities.SystemPlanListView;
import flyp.android.volley.backend.BitmapHandler;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.purchase.GetSystemPlansRoutine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemPlanListActivity extends FlypActivity implements
        GetSystemPlansRoutine.GetPlansListener,
        SystemPlanAdapter.SystemPlanAdapterListener,
        BitmapHandler.BitmapListener
{


    private static final String TAG = "SystemPlanListActivity";
    private SystemPlanListView view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_plan_list);
        view = findViewById(R.id.systemplan_root);

        List<Persona> personas = personaDAO.getAllPersonas();
        // The next persona's color: with no personas the index is "1".
        String colorIndex = String.valueOf(personas.size() + 1);
        int color = assetManager.getPersonaColor(colorIndex);
        boolean backButton = personas.size() == 0;
        initToolbar(getString(R.string.choose_your_country), color, backButton);
        GetSystemPlansRoutine plansRoutine = new GetSystemPlansRoutine(planDAO, backend, this);
        plansRoutine.run();
    }



    @Override
    public void onPlansRetrieved(Call call, List<SystemPlan> plans)
    {
        // Sorts the received list in place before filtering, so the kept plans stay in comparator
        // order.
        Collections.sort(plans, new SystemPlanComparator());
        List<SystemPlan> systemPlans = new ArrayList<>();


        for (SystemPlan plan : plans)
        {
            if (plan.isAvailable())
            {
                systemPlans.add(plan);
            }
        }
        SystemPlanAdapter adapter = new SystemPlanAdapter(this, systemPlans, this);
        view.init(adapter);
        // The handler id i is the plan's position in the adapter's list, so the third available
        // plan's flag comes back with id 2.
        for (int i = 0; i < systemPlans.size(); i++)
        {
            SystemPlan plan = systemPlans.get(i);
            BitmapHandler handler = new BitmapHandler(i, this);
            backend.downloadImage(plan.getFlagUrl(), handler);
        }

    }


    @Override
    public void connectionError(Call call, String reason)
    {
        view.stopProgress();
        // Progress stops for any failed call, but the alert appears only for the plan-list
        // request.
        if(call.equals(Call.GET_PLANS)){
            alertDialogUtil.showAlert(this, getString(R.string.server_error),
                    getString(R.string.could_not_retrieve_plans) + reason,
                    true);
        }
    }

    @Override
    public void onSystemPlanSelected(SystemPlan plan)
    {
        Intent intent = new Intent(this, SystemPlanDetailsActivity.class);
        // The cast selects the Parcelable putExtra overload that SystemPlanDetailsActivity reads
        // back with getParcelableExtra.
        intent.putExtra("SystemPlan", (Parcelable)plan);
        intent.putExtra("recharge", false);

        startActivity(intent);
        statTracker.onChoosePlan(TAG, plan.getSystemPlanId());
    }


    @Override
    public void onBitmapResponse(int id, Bitmap bitmap)
    {
        view.setBitmap(id, bitmap);
    }

    /**
     * A failed flag is only logged, so that row keeps no image.
     */
    @Override
    public void onErrorResponse(int id, VolleyError error)
    {
        log.d(TAG, "position: " + id + " network error");
    }
}
