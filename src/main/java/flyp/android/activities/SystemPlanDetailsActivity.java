/*
 * Shows one system plan and starts its purchase. The plan comes from the "SystemPlan" parcel extra
 * or, when that is absent, is fetched by PLAN_ID, and init waits for it. init downloads the flag
 * and logo images, picks the toolbar color and fills the view. A purchase press stores the plan id
 * as "sys_id" in prefs. It then opens StripePurchaseActivity for a recharge, or creates a persona
 * through CreatePersonaRedirector otherwise. An image download failure clears that preference
 * again and shows an alert.
 */
package flyp.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.util.CreatePersonaRedirector;
import flyp.android.views.activities.SystemPlanDetailsView;
import flyp.android.volley.backend.BitmapHandler;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.purchase.GetSystemPlanRoutine;

import java.util.List;

public class SystemPlanDetailsActivity extends FlypActivity implements
        SystemPlanDetailsView.SystemPlanDetailsViewListener,
        BitmapHandler.BitmapListener,
        CreatePersonaRedirector.RedirectorListener,
        GetSystemPlanRoutine.GetPlanListener
{

    private static final String TAG = "SystemPlanDetailsActivity";
    private SystemPlanDetailsView view;
    private SystemPlan plan;
    /**
     * These ids are given to each BitmapHandler so onBitmapResponse can tell which image arrived.
     */
    private static final int FLAG = 1;
    private static final int LOGO = 2;
    private boolean isRecharge;
    private String personaId, planId, colorIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_plan_details);
        view = findViewById(R.id.systemplan_details_root);

        Bundle extras = getIntent().getExtras();
        plan = getIntent().getParcelableExtra("SystemPlan");
        isRecharge = extras.getBoolean("recharge", false);
        personaId = extras.getString("PERSONA_ID", null);
        planId = extras.getString("PLAN_ID", null);
        colorIndex = extras.getString("COLOR_INDEX", null);
        // Without a plan parcel, init runs only after onPlanRetrieved delivers the fetched plan.
        if (plan != null) init();
        else
        {
            GetSystemPlanRoutine routine = new GetSystemPlanRoutine(backend, planId, planDAO, this);
            routine.run();
        }


    }

    private void init()
    {
        backend.downloadImage(plan.getFlagUrl(), new BitmapHandler(FLAG, this));
        backend.downloadImage(plan.getLogoUrl(), new BitmapHandler(LOGO, this));
        List<Persona> personas = personaDAO.getAllPersonas();
        // Without a COLOR_INDEX extra, the color is the one the next persona would get: with 2
        // stored personas the index is "3".
        if (colorIndex == null) colorIndex = String.valueOf(personas.size() + 1);
        int color = assetManager.getPersonaColor(colorIndex);
        // True only when no persona exists yet, and passed as the toolbar's third argument.
        boolean backButton = personas.size() == 0;
        initToolbar(plan.getLabel(), color, backButton);
        view.init(plan, color, isRecharge, this);
    }

    @Override
    public void onPurchasePressed()
    {
        // Save the plan id to prefs
        prefs.putString(
                "sys_id",
                plan.getSystemPlanId());

        if (isRecharge)
        {
            // The recharge path keeps this screen on the back stack; the new-persona path finishes
            // it in onCreatePersonaRedirect.
            Intent intent = new Intent(SystemPlanDetailsActivity.this, StripePurchaseActivity.class);
            intent.putExtra("PERSONA_ID", personaId);
            intent.putExtra("recharge", isRecharge);
            startActivity(intent);
        } else
        {
            statTracker.onGetYourNumber(TAG);
            CreatePersonaRedirector createPersonaRedirector = new CreatePersonaRedirector(
                    this,
                    client,
                    "",
                    plan.isNumberSelection(),
                    plan.getSystemPlanId(),
                    backend,
                    greetingDAO,
                    planDAO,
                    personaDAO,
                    alertDialogUtil,
                    prefs,
                    this);
            createPersonaRedirector.redirect();
        }
    }


    @Override
    public void onBitmapResponse(int id, Bitmap bitmap)
    {
        // Kddi builds show no flag and put the logo in the Kddi slot instead of the regular logo
        // slot.
        if (id == FLAG)
        {
            if (!Build.isKddi())
                view.setFlagBitmap(bitmap);
        } else if (id == LOGO)
        {
            if (Build.isKddi())
                view.setKddiBitmap(bitmap);
            else
                view.setLogoBitmap(bitmap);
        }
    }

    /**
     * Runs once for each failed image download, so a failed flag and a failed logo each clear
     * "sys_id" and each show an alert.
     */
    @Override
    public void onErrorResponse(int id, VolleyError e)
    {
        log.d(TAG, "network error");
        prefs.putString("sys_id", null);
        alertDialogUtil.showAlert(this,
                getString(R.string.server_error),
                getString(R.string.error_getting_plan),
                true);

    }


    @Override
    public void onCreatePersonaRedirect(Intent intent)
    {
        startActivity(intent);
        finish();
    }

    /**
     * Takes a View, the signature used for click handlers. It opens TermsActivity with the plan's
     * terms url.
     */
    public void onTos(View view)
    {
        log.d(TAG, "tos pressed");
        Intent intent = new Intent(this, TermsActivity.class);
        intent.putExtra("URL", plan.getTosUrl());
        startActivity(intent);
    }


    @Override
    public void onPlanRetrieved(int responseCode, SystemPlan systemPlan)
    {
        plan = systemPlan;
        init();
    }

    @Override
    public void connectionError(Call call, String reason)
    {
        alertDialogUtil.showAlert(this,
                getString(R.string.server_error),
                getString(R.string.cannot_reach_server) + reason,
                false);
    }
}
