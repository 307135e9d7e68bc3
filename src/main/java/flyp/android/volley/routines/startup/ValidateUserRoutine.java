/*
 * Sends one validateUser request with a phone number and its IP and number country codes, using
 * the shared VolleyBackend instance. The listener is told the user is validated as soon as any
 * string response arrives; the response body is never examined.
 */
package flyp.android.volley.routines.startup;

import flyp.android.logging.Log;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class ValidateUserRoutine extends StringRoutine {
    private static final String TAG = "ValidateUserRoutine";

    private VolleyBackend backend;
    private ValidateListener listener;
    private Log log;

    private String mdn;
    private String ipCountryCode;
    private String numberCountryCode;

    public interface ValidateListener extends RoutineListener {
        void validatedUser();
    }

    public ValidateUserRoutine(String mdn, String ipCountryCode, 
            String numberCountryCode, ValidateListener listener,
            Log log
        ) {
        super(listener);
        this.mdn = mdn;
        this.ipCountryCode = ipCountryCode;
        this.numberCountryCode = numberCountryCode;
        this.listener = listener;
        this.log = log;
        // Unlike StartupRoutine, the backend is not passed in but taken from
        // VolleyBackend.getInstance().
        this.backend = VolleyBackend.getInstance();
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        // The three values go to the backend exactly as given to the constructor; none is checked
        // here.
        backend.validateUser(this, mdn, ipCountryCode, numberCountryCode);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        listener.validatedUser();
    }
}
