/*
 * Routes a user without an account to the right setup screen, with no network call. run() checks
 * whether a validation code exists. Without one it starts setup on Flex builds and onboarding
 * otherwise. With one, it compares the time stored under vTime against now to either resume
 * validation or ask for a new code.
 */
package flyp.android.volley.routines.startup;

import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.storage.PreferenceManager;
import flyp.android.volley.backend.Call;
import flyp.android.volley.routines.StringRoutine;

public class NewUserRoutine extends StringRoutine {

    private static final String TAG = "NewUserRoutine";
    private Client client;
    private NewUserListener listener;
    private PreferenceManager prefs;
    private Log log;

    public NewUserRoutine(Client client, NewUserListener listener, PreferenceManager prefs, Log log) {
        super(listener);
        this.client = client;
        this.listener = listener;
        this.prefs = prefs;
        this.log = log;
    }

    @Override
    public void run() {
        log.d(TAG, "running new user routine");
        if (client.getValidationCode() == null) {
            if (Build.isFlex()) {
                listener.startSetup();
            } else {
                listener.startOnboarding();
            }
        } else {
            // A missing vTime defaults to the current time, giving a difference near zero and so
            // startValidation.
            long timeLeft = Long.parseLong(prefs.getString("vTime", String.valueOf(System.currentTimeMillis())));
            log.d(TAG, "timeTheyLeft: " + timeLeft + " System.currentTimeMillis(): " + System.currentTimeMillis() + " difference: " + (System.currentTimeMillis() - timeLeft));
            // 5 * 60 * 1000 is 300000 ms, five minutes. A vTime six minutes old gives 360000,
            // which reaches the limit, so resendValidation is chosen.
            if ((System.currentTimeMillis() - timeLeft) >= (5 * 60 * 1000)) {
                // resend validation
                listener.resendValidation();
            } else {
                listener.startValidation();
            }
        }

    }

    /**
     * This routine makes no backend calls, so there is no reply to handle.
     */
    @Override
    public void onStringResponse(Call call, String response) {

    }

    public interface NewUserListener extends RoutineListener {

        void startOnboarding();

        void startSetup();

        void startValidation();

        void resendValidation();

    }
}
