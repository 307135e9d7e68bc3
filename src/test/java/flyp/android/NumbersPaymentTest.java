/*
 * Walks the number and payment screens against the test backend: picking a number by area code,
 * the Play purchase screen driven by calling its billing client's callback directly, plan lists
 * and details, and the card form. Each test opens a screen from an Intent, waits with Host.waitFor
 * for views or dialogs that depend on the network, and checks the UI and the requests the backend
 * recorded. areaCode then pickAndConfirm make every number pick, and recharge leads from plan
 * details to the card screen. Tests run in name order because the last one empties the number pool
 * the others draw from.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import flyp.android.activities.MainActivity;
import flyp.android.activities.NumberSelectorActivity;
import flyp.android.activities.PersonaCompleteActivity;
import flyp.android.activities.PurchasePassportActivity;
import flyp.android.activities.PurchaseSetupActivity;
import flyp.android.activities.StripePurchaseActivity;
import flyp.android.activities.SystemPlanDetailsActivity;
import flyp.android.activities.SystemPlanListActivity;
import flyp.android.activities.TermsActivity;
import flyp.android.config.PurchaseType;
import flyp.android.pojo.Client;
import flyp.android.pojo.Duo;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.feature.SkuUtil;
import standin.backend.Model;

/**
 * Numbers and payment: picking a number, Google Play, card purchase and plans, against the stand-ins.
 * In name order, so that the test that empties the stand-in's number pool runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NumbersPaymentTest extends AppTest {

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private boolean requested(String method, String pathStart) {
        // Matches by prefix, so a path with a query string or an id after it still counts.
        return backend.requests().stream().anyMatch(r -> r.method.equals(method) && r.path.startsWith(pathStart));
    }

    /** The message of the latest dialog, if it is showing on this screen; else null. */
    private static String shownMessage(Activity on) {
        // Null when no dialog is showing at all.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c != on && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c != on ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types an area code and waits for the list or an alert. */
    private ListView areaCode(Activity selector, String code) {
        ((EditText) selector.findViewById(R.id.ns_areacode)).setText(code);
        ListView list = selector.findViewById(R.id.ns_numberList);
        // Waits for either outcome: numbers listed, or a dialog on this selector, as when the area
        // code has none.
        Host.waitFor("numbers for " + code, () -> list.getCount() > 0 || shownMessage(selector) != null);
        return list;
    }

    /** Picks the first number listed and confirms it; returns it (E.164). */
    @SuppressWarnings("unchecked")
    private String pickAndConfirm(Activity selector, ListView list) {
        // Each item is a Duo whose second value is the number in E.164 form; it is read before the
        // click, since confirming may leave the screen.
        String number = ((Duo<String, String>) list.getAdapter().getItem(0)).val2;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.waitFor("the confirm dialog", () -> shownMessage(selector) != null);
        // The confirm dialog is a DialogFragment tagged Confirm, and its positive button is
        // pressed through the AlertDialog it holds.
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) selector).getSupportFragmentManager().findFragmentByTag("Confirm");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return number;
    }

    @Test
    public void firstNumberIsCreatedFreeFromTheAreaCode() {
        Model.User user = registeredUser(0);
        Activity selector = Host.open(intent(NumberSelectorActivity.class));
        ListView list = areaCode(selector, "415");
        // The search asks for five numbers by area code, and all five are listed.
        assertTrue(requested("GET", "purchase/available-phone-numbers?limit=5&searchby=areacode&searchval=415"));
        assertEquals(5, list.getCount());
        String number = pickAndConfirm(selector, list);
        // With no numbers yet, the pick is created at once, without payment, and the completion
        // screen follows.
        Activity complete = Host.next(selector);
        assertTrue(complete instanceof PersonaCompleteActivity);
        Model.Persona p = backend.personas(user.id).get(0);
        assertEquals(number, p.phoneNumber);
        // The new number and its greetings are stored locally just as the server holds them.
        assertEquals(p.id, FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0).getId());
        assertEquals(backend.greetings(p.id).size(), FlypApp.getInstance().getGreetingDAO().getAllGreetings().size());
    }

    @Test
    public void secondNumberGoesToGooglePlayWhichEndsUnpaid() {
        MainActivity main = startRegistered(1);
        main.findViewById(R.id.nav_add_number).performClick();
        Activity setup = Host.next(main);
        assertTrue(setup instanceof PurchaseSetupActivity);
        Host.waitFor("the product cards", () -> setup.findViewById(R.id.purchase_monthlyCard).getVisibility() == View.VISIBLE);
        // Purchase setup loads products and their prices from the backend before showing the
        // cards.
        assertTrue(requested("GET", "user/" + Client.getInstance().getUserId() + "/available-products"));
        assertEquals("$4.99", ((TextView) setup.findViewById(R.id.purchase_monthlyPrice)).getText().toString());
        assertEquals("$49.99", ((TextView) setup.findViewById(R.id.purchase_yearlyPrice)).getText().toString());

        setup.findViewById(R.id.purchase_monthlyCard).performClick();
        Activity selector = Host.next(setup);
        assertTrue(selector instanceof NumberSelectorActivity);
        String number = pickAndConfirm(selector, areaCode(selector, "212"));
        // After the pick the selector starts the Play purchase screen with the monthly product and
        // the number, instead of creating the number.
        Intent purchase = Host.started(selector);
        assertEquals(PurchasePassportActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("addon.persona.monthly", purchase.getStringExtra("SKU"));
        assertEquals(number, purchase.getStringExtra("NUMBER"));

        Activity passport = Host.open(purchase);
        // Opened as is, the purchase screen shows its sorry alert and finishes; nothing is posted
        // to purchase and the user keeps one number.
        Host.waitFor("the sorry alert", () -> string(R.string.sorry_buying_a_passport).equals(shownMessage(passport)));
        assertTrue(passport.isFinishing());
        assertFalse(requested("POST", "purchase/"));
        assertEquals(1, FlypApp.getInstance().getPersonaDAO().getAllPersonas().size());
    }

    /** Play, acted by the test: a cancelled flow ends the purchase; a paid one sends the receipt to the backend, which can't check it and refuses. */
    @Test
    public void aPaidUpgradeSendsTheReceiptAndShowsTheRefusal() throws Exception {
        startRegistered(1);
        Persona persona = FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0);
        Intent subscribe = intent(PurchaseSetupActivity.class);
        subscribe.putExtra("purchase_type", PurchaseType.PREMIUM_UPGRADE);
        subscribe.putExtra("number", persona.getNumber());
        subscribe.putExtra("countryCode", persona.getCountryCode());
        Activity setup = Host.open(subscribe);
        Host.waitFor("the product cards", () -> setup.findViewById(R.id.purchase_yearlyCard).getVisibility() == View.VISIBLE);
        setup.findViewById(R.id.purchase_yearlyCard).performClick();
        PurchasePassportActivity passport = (PurchasePassportActivity) Host.next(setup);
        assertEquals(persona.getNumber(), passport.getIntent().getStringExtra("NUMBER"));

        // A cancel reported to the billing client's listener ends in the failure toast.
        passport.getBillingClient().onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertEquals(string(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

        // Cleared, so get(0) below is the upgrade post.
        backend.clearRequests();
        // A receipt built by hand; its order id and the number must both reach the post.
        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"addon.persona.yearly\",\"purchaseTime\":1,\"purchaseToken\":\"tok\"}";
        passport.getBillingClient().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                new ArrayList<>(Collections.singletonList(new Purchase(receipt, "sig"))));
        Host.waitFor("the refusal", () -> !backend.requests().isEmpty() && ShadowToast.getTextOfLatestToast().startsWith(string(R.string.server_error)));
        Model.Received sent = backend.requests().get(0);
        assertEquals("POST purchase/upgrade", sent.toString());
        assertTrue(sent.body.contains("GPA.1") && sent.body.contains(persona.getNumber()));
        assertEquals(-2, shadowOf(passport).getResultCode());
    }

    /** A plan's details for recharging the number, opened as a plan notice does, then Purchase: the card purchase. */
    private Activity recharge(Persona persona, String planId) {
        // Extras as a plan notice sends them: the number, the plan and the recharge flag.
        Intent details = intent(SystemPlanDetailsActivity.class);
        details.putExtra("PERSONA_ID", persona.getId());
        details.putExtra("PLAN_ID", planId);
        details.putExtra("recharge", true);
        Activity screen = Host.open(details);
        TextView button = screen.findViewById(R.id.systemplan_details_button);
        // The button turns to the recharge label once the plan has loaded, which is what the wait
        // keys on.
        Host.waitFor("the plan", () -> string(R.string.recharge_plan).contentEquals(button.getText()));
        assertTrue(requested("GET", "plan/" + planId));
        button.performClick();
        Activity card = Host.next(screen);
        assertTrue(card instanceof StripePurchaseActivity);
        // The recharge flag is carried on to the card screen.
        assertTrue(card.getIntent().getBooleanExtra("recharge", false));
        return card;
    }

    @Test
    public void plansListDetailsTermsAndRechargeByCard() {
        registeredUser(0);
        Activity list = Host.open(intent(SystemPlanListActivity.class));
        RecyclerView rows = list.findViewById(R.id.systemplan_recycler);
        // Waiting for the second row's flag image as well as the rows shows the images loaded, not
        // only the list.
        Host.waitFor("the plans with their flags", () -> rows.getChildCount() == 2
                && ((ImageView) rows.getChildAt(1).findViewById(R.id.systemplan_flag)).getDrawable() != null);
        assertTrue(requested("GET", "plan?systemId=flyp"));
        assertTrue(requested("GET", "media/flag-us.png"));
        assertEquals("United States, 1 year", ((TextView) rows.getChildAt(0).findViewById(R.id.systemplan_label)).getText().toString());

        rows.getChildAt(1).performClick();
        Activity details = Host.next(list);
        assertTrue(details instanceof SystemPlanDetailsActivity);
        Host.waitFor("the flag and logo", () -> details.findViewById(R.id.systemplan_details_logo).getVisibility() == View.VISIBLE
                && details.findViewById(R.id.systemplan_details_flag).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.systemplan_details_tos).performClick();
        Activity terms = Host.next(details);
        assertTrue(terms instanceof TermsActivity);
        // Terms load from the backend's media path into the web view.
        assertEquals(backend.baseUrl() + "media/tos.txt",
                shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl());

        details.findViewById(R.id.systemplan_details_button).performClick();
        // Choosing the plan stores its id under sys_id before the selector opens.
        assertEquals("pl-us-30", PreferenceManager.getInstance().getString("sys_id", null));

        Activity selector = Host.next(details);
        pickAndConfirm(selector, areaCode(selector, "617"));
        assertTrue(Host.next(selector) instanceof PersonaCompleteActivity);
        // The number just created is then recharged with the same plan.
        recharge(FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0), "pl-us-30");
        Host.waitFor("the saved cards asked for", () -> requested("GET", "user/" + Client.getInstance().getUserId() + "/paymentMethod"));
    }

    @Test
    public void cardPurchaseRefusesAnInvalidCardAndFailsToReachStripe() {
        startRegistered(1);
        Activity card = recharge(FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0), "pl-us-365");
        Host.waitFor("the saved cards asked for", () -> requested("GET", "user/" + Client.getInstance().getUserId() + "/paymentMethod"));
        // The user has no saved cards, so the saved-methods view stays hidden.
        assertEquals(View.GONE, card.findViewById(R.id.stripe_purchase_payment_methods).getVisibility());
        Spinner year = card.findViewById(R.id.stripe_purchase_credit_expiration_year);
        // Picks the last year the spinner offers for the expiry.
        year.setSelection(year.getCount() - 1);
        ((EditText) card.findViewById(R.id.stripe_purchase_credit_cvv)).setText("123");
        EditText number = card.findViewById(R.id.stripe_purchase_credit_number);
        View purchase = card.findViewById(R.id.stripe_purchase_button_purchase);

        // The last digit is one off a number that passes the card checksum, so it is refused on
        // the device: no payment key is fetched and the button stays usable.
        number.setText("4242424242424241");
        purchase.performClick();
        Host.waitFor("the invalid card dialog", () -> string(R.string.credit_card_invalid_text).equals(shownMessage(card)));
        assertTrue(purchase.isClickable());
        assertFalse(requested("GET", "payment/key"));

        // A valid number fetches the payment key from the backend, then calls Stripe, whose
        // failure dialog names api.stripe.com; nothing is posted to payment and the button is
        // usable again.
        number.setText("4242424242424242");
        purchase.performClick();
        Host.waitFor("Stripe's failure", () -> shownMessage(card) != null && shownMessage(card).contains("api.stripe.com"));
        assertTrue(requested("GET", "payment/key"));
        assertFalse(requested("POST", "payment/"));
        assertTrue(purchase.isClickable());
    }

    /** Runs last (see the class): the stand-in's pool stays empty for the rest of this JVM. */
    @Test
    public void withoutNumbersOrOnAPlayTrialNoFreeNumberIsMade() {
        registeredUser(0);
        Activity selector = Host.open(intent(NumberSelectorActivity.class));
        // Area code 123 returns no numbers, so the list stays empty and the no-numbers alert
        // shows.
        assertEquals(0, areaCode(selector, "123").getCount());
        assertEquals(string(R.string.no_available_numbers), shownMessage(selector));
        ShadowDialog.getLatestDialog().dismiss();

        ListView list = areaCode(selector, "212");
        // With a trial product stored as the monthly SKU, even a first number goes to the Play
        // purchase screen with that SKU instead of being created free.
        PreferenceManager.getInstance().putString(SkuUtil.MONTHLY_SKU, "persona.iaptrial.monthly");
        pickAndConfirm(selector, list);
        Intent purchase = Host.started(selector);
        assertEquals(PurchasePassportActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("persona.iaptrial.monthly", purchase.getStringExtra("SKU"));

        PreferenceManager.getInstance().putString(SkuUtil.MONTHLY_SKU, "persona.monthly");
        // With the product set back and the pool emptied, the free creation is tried again:
        // persona is posted, the out-of-numbers alert shows, and no number exists on the server or
        // the device.
        backend.emptyNumberPool();
        pickAndConfirm(selector, list);
        Host.waitFor("the out-of-numbers alert", () -> string(R.string.we_are_out_of_numbers).equals(shownMessage(selector)));
        assertTrue(requested("POST", "persona"));
        assertTrue(backend.personas(Client.getInstance().getUserId()).isEmpty());
        assertTrue(FlypApp.getInstance().getPersonaDAO().getAllPersonas().isEmpty());
    }
}
