/*
 * Takes billing details for one persona's plan and runs the card purchase. onCreate loads the
 * persona and its plan, tints the toolbar, and fetches payment methods for the view. A purchase
 * press runs StripePurchaseRoutine, which answers through the completion, card-invalid, error and
 * network callbacks. Success selects the persona, clears the "sys_id" plan preference written by
 * SystemPlanDetailsActivity, shows a dialog and downloads the persona's assets. Dismissing that
 * dialog leads to the plan list or the main screen. Every failure callback except the network path
 * only re-enables the purchase button.
 */
package flyp.android.activities;

import android.content.Intent;
import android.os.Bundle;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.BillingInfo;
import flyp.android.pojo.purchase.PaymentMethod;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;
import flyp.android.views.activities.StripePurchaseView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.DownloadAssetsRoutine;
import flyp.android.volley.routines.purchase.GetPaymentMethodsRoutine;
import flyp.android.volley.routines.purchase.StripePurchaseRoutine;

import java.util.Arrays;
import java.util.List;

public class StripePurchaseActivity extends FlypActivity
        implements
        StripePurchaseView.StripeViewListener,
        GenericDialogFragment.GenericDialogListener,
        GetPaymentMethodsRoutine.GetPaymentMethodsListener,
        StripePurchaseRoutine.StripePurchaseListener
{


    private static final String TAG = "StripePurchaseActivity";
    private StripePurchaseView view;
    private static final int CARD_IO_REQUEST_CODE = 666;
    /**
     * Set in onCreate; its id is sent with the purchase and used to delete the persona locally
     * after a 404.
     */
    private Persona persona;
    /**
     * Read from the "recharge" extra and false when absent; it only switches the success dialog
     * strings.
     */
    private boolean isRecharge;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_purchase);
        view = findViewById(R.id.stripe_purchase_root);


        // Requires a PERSONA_ID extra for a persona stored locally. A persona with no plan of its
        // own (this build creates personas without one) takes the plan saved as "sys_id" when the
        // plan's purchase button was pressed; that plan must be stored.
        Bundle extras = getIntent().getExtras();
        String personaId = extras.getString("PERSONA_ID");
        isRecharge = extras.getBoolean("recharge", false);
        persona = personaDAO.getPersonaforId(personaId);
        SystemPlanItem plan = planDAO.getPlanforId(persona.getPlanId() != null ? persona.getPlanId() : prefs.getString("sys_id", null));
        // The persona's color tints both the toolbar and the billing view.
        int color = assetManager.getPersonaColor(persona.getColorIndex());
        initToolbar(getString(R.string.enter_billing_information), color, false);
        // The plan's KYC flag and the client's supported countries configure the billing form.
        view.init(color, client.getSupportedCountries(), plan.isKycRequired(), this);

        GetPaymentMethodsRoutine paymentMethodsRoutine = new GetPaymentMethodsRoutine(backend, this);
        // The methods arrive asynchronously in onPaymentMethodsGot, which hands them to the view.
        paymentMethodsRoutine.run();

    }

    @Override
    public void onPaymentMethodsGot(List<PaymentMethod> paymentMethods)
    {
        log.d(TAG, "payment methods received: " + paymentMethods.size());
        view.drawPaymentMethods(paymentMethods);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The routine receives the DAOs so it can store the result, and reports back through
     * onPurchaseComplete, onCardInvalid, onPurchaseError or onNetworkError.
     */
    @Override
    public void onPurchasePressed(PaymentMethod pm, BillingInfo billingInfo)
    {
        statTracker.onMakePurchase(TAG);
        StripePurchaseRoutine purchaseRoutine = new StripePurchaseRoutine(
                this,
                backend,
                persona.getId(),
                billingInfo,
                personaDAO,
                planDAO,
                pm,
                this,
                statTracker);
        purchaseRoutine.run();
    }

    @Override
    public void onScanPressed()
    {

    }

    @Override
    public void onPurchaseComplete(int purchaseId, Persona persona)
    {
        // Uses the persona returned by the routine, not the one loaded in onCreate.
        FlypApp.setSelectedPersona(persona);
        // Remove the selected plan id from prefs
        prefs.putString("sys_id", null);
        String purchaseTitle = getString(R.string.credit_card_purchase_success_title);
        String purchaseText = getString(R.string.credit_card_purchase_success_text);
        if (isRecharge)
        {
            purchaseTitle = getString(R.string.credit_card_purchase_recharge_title);
            purchaseText = getString(R.string.credit_card_purchase_recharge_text);
        }

        // This activity is the listener, so the dialog's button calls positivePressed and leaves
        // the screen.
        GenericDialogFragment fragment = GenericDialogFragment.newInstance(
                purchaseTitle,
                purchaseText,
                getString(R.string.ok),
                null,
                this);
        fragment.show(getSupportFragmentManager(), "");
        // Asset download for the purchased persona starts while the success dialog is still
        // showing.
        DownloadAssetsRoutine routine = new DownloadAssetsRoutine(backend,
                Arrays.asList(persona), planDAO, FileUtil.getInstance(), FileManager.getInstance());
        routine.run();
    }

    /**
     * yesPressed is ignored. If no persona is stored, for example after the 404 deletion below
     * removed the only one, the user goes back to the plan list; otherwise to the main screen.
     * Both routes clear the task above the target.
     */
    @Override
    public void positivePressed(boolean yesPressed)
    {
        if (personaDAO.getAllPersonas().size() == 0)
        {
            Intent intent = new Intent(this, SystemPlanListActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCardInvalid()
    {
        log.d(TAG, "card invalid");
        // The listener is null, so OK only closes the dialog and the user stays here to correct
        // the card.
        GenericDialogFragment fragment = GenericDialogFragment.newInstance(
                getString(R.string.credit_card_invalid_title),
                getString(R.string.credit_card_invalid_text),
                getString(R.string.ok),
                null,
                null);
        fragment.show(getSupportFragmentManager(), "");
        view.enablePurchaseButton();
    }

    @Override
    public void onPurchaseError(Exception e)
    {
        GenericDialogFragment fragment = GenericDialogFragment.newInstance(
                getString(R.string.purchase_error),
                e.getLocalizedMessage(),
                getString(R.string.ok),
                null,
                null);
        fragment.show(getSupportFragmentManager(), "");
        view.enablePurchaseButton();
    }

    @Override
    public void onNetworkError(String reason)
    {
        // re-enable the purchase button
        view.enablePurchaseButton();
        String message = getString(R.string.cannot_make_purchase) + reason;
        // Matches "404" anywhere in the reason text, not just as a status code.
        if (reason.contains("404"))
        {
            // The persona no longer exists on the backend, so remove it locally.
            personaDAO.delete(persona.getId());
            message = getString(R.string.abandoned_persona);
        }
        // This activity is the listener, so after any network error, OK leaves the purchase screen
        // through positivePressed.
        GenericDialogFragment fragment = GenericDialogFragment.newInstance(
                getString(R.string.server_error),
                message,
                getString(R.string.ok),
                null,
                this);
        fragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void connectionError(Call call, String reason)
    {
        onNetworkError(reason);
    }
}
