/*
 * Runs a card purchase for a persona through Stripe and the app backend, then stores the updated
 * persona. A stored payment method gets the billing address copied onto it and is updated first,
 * and the update reply triggers the purchase by method id. A new card is validated, a Stripe key
 * is fetched, a token is created and the purchase is sent with it. The purchase reply is parsed
 * into a Persona, saved, and reported.
 */
package flyp.android.volley.routines.purchase;

import android.content.Context;
import android.os.AsyncTask;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.BillingInfo;
import flyp.android.pojo.purchase.PaymentMethod;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.persona.ParsePersonaTask;
import flyp.android.tasks.persona.SavePersonaLiteTask;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class StripePurchaseRoutine extends StringRoutine implements ParsePersonaTask.ParsePersonaListener, SavePersonaLiteTask.SavePersonaLiteListener {

    private static final String TAG = "StripePurchaseRoutine";
    private VolleyBackend backend;
    private Context ctx;
    private String personaId;
    private BillingInfo billingInfo;
    private PersonaDAO personaDAO;
    private PlanDAO planDAO;
    private StripePurchaseListener listener;
    private Log log;
    /**
     * Built in run() for a new card and read later by createStripeToken, once the key request has
     * returned.
     */
    private Card card;
    /**
     * Null means a new card was entered; non-null means an existing method is updated and charged
     * by its id.
     */
    private PaymentMethod method;
    private Persona persona;
    private StatTracker statTracker;

    public StripePurchaseRoutine(Context ctx, VolleyBackend backend, String personaId, BillingInfo billingInfo, PersonaDAO personaDAO, PlanDAO planDAO, PaymentMethod method, StripePurchaseListener listener,
                                 StatTracker statTracker
    ) {
        super(listener);
        this.ctx = ctx;
        this.backend = backend;
        this.personaId = personaId;
        this.billingInfo = billingInfo;
        this.personaDAO = personaDAO;
        this.planDAO = planDAO;
        this.method = method;
        this.listener = listener;
        this.log = Log.getInstance();
        this.statTracker = statTracker;
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        if (method != null) {
            // this replaces an existing method
            method.setStreet(billingInfo.getStreet());
            method.setCity(billingInfo.getCity());
            method.setState(billingInfo.getState());
            method.setCountry(billingInfo.getCountry());
            backend.updatePaymentMethod(method, this);
            statTracker.onSaveBillingInfo(TAG);
        } else {
            // this is a brand new card and needs to be stripe-ified
            card = new Card(billingInfo.getCreditNumber(), Integer.valueOf(billingInfo.getExpireMonth()), Integer.valueOf(billingInfo.getExpireYear()), billingInfo.getCreditCVV());
            if (!card.validateCard()) {
                // An invalid card ends the routine here without any network request.
                listener.onCardInvalid();
            } else {
                backend.request(Call.RETRIEVE_STRIPE_PAYMENT_KEY, this);
            }
        }
    }

    @Override
    public void onStringResponse(Call call, String response) {

        switch (call) {

            case UPDATE_STRIPE_PAYMENT_METHOD:
                log.d(TAG, "update payment method: " + response);
                // Charges by the stored method's id rather than a token.
                backend.createStripePurchase(personaId, method.getId(), billingInfo, this);
                break;

            case RETRIEVE_STRIPE_PAYMENT_KEY:
                // The key comes from the backend reply, so a Stripe instance only exists after
                // RETRIEVE_STRIPE_PAYMENT_KEY succeeds.
                Stripe stripe = new Stripe(ctx, JsonParser.getStripeKey(response));
                createStripeToken(stripe);
                break;

            case CREATE_STRIPE_PURCHASE:
                log.d(TAG, "call success: " + response);
                new ParsePersonaTask(response, planDAO, FileUtil.getInstance(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

        }

    }

    @Override
    public void onErrorResponse(Call call, String response) {
        log.d(TAG, "network error: " + response);
        // A failed backend call at any stage of the chain is reported the same way, with the raw
        // response.
        listener.onNetworkError(response);
    }

    private void createStripeToken(Stripe stripe) {
        // createToken calls back asynchronously; success moves on to the backend purchase, while
        // failure goes to onPurchaseError rather than onNetworkError.
        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                log.d(TAG, "stripe success - token: " + token);
                createPurchaseOnBackend(token, billingInfo);
            }

            @Override
            public void onError(Exception error) {
                log.d(TAG, "stripe error: " + error.getLocalizedMessage());
                listener.onPurchaseError(error);
            }
        });
    }

    private void createPurchaseOnBackend(Token token, BillingInfo billingInfo) {
        backend.createStripePurchase(personaId, token, billingInfo, this);
    }

    @Override
    public void onPersonaParsed(Integer result, Persona persona) {
        this.persona = persona;
        // The persona is kept in a field so onPersonaSaved can report it together with the save
        // task's result code.
        new SavePersonaLiteTask(personaDAO, persona, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPersonaSaved(Integer result) {
        listener.onPurchaseComplete(result, persona);
    }

    public interface StripePurchaseListener extends RoutineListener {

        void onCardInvalid();

        void onPurchaseError(Exception error);

        void onPurchaseComplete(int result, Persona persona);

        void onNetworkError(String response);
    }
}
