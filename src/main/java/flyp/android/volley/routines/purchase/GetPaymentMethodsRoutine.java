/*
 * Fetches the account's saved Stripe payment methods and hands them to a listener. run() starts
 * the backend request with this routine as the callback, and onStringResponse parses the reply and
 * passes the list on.
 */
package flyp.android.volley.routines.purchase;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.PaymentMethod;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.List;

public class GetPaymentMethodsRoutine extends StringRoutine {

    private static final String TAG = "GetPaymentMethodsRoutine";
    private VolleyBackend backend;
    private GetPaymentMethodsListener listener;
    private Log log;

    public GetPaymentMethodsRoutine(VolleyBackend backend, GetPaymentMethodsListener listener) {
        super(listener);
        this.backend = backend;
        this.listener = listener;
        this.log = Log.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        backend.retrievePaymentMethods(this);
    }

    @Override
    public void onStringResponse(Call call, String response) {

        // Replies to any other call are ignored.
        if (call == Call.RETRIEVE_STRIPE_PAYMENT_METHODS) {
            List<PaymentMethod> methods = JsonParser.getPaymentMethods(response);
            // An empty parsed list produces no callback at all, so the listener hears nothing when
            // no methods exist.
            if (methods.size() > 0) {
                listener.onPaymentMethodsGot(methods);
            }
        }

    }

    public interface GetPaymentMethodsListener extends RoutineListener {

        void onPaymentMethodsGot(List<PaymentMethod> methods);
    }
}
