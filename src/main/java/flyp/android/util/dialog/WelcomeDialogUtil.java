/*
 * Picks at most one welcome message for the selected persona and hands it to a
 * WelcomeDialogUtilListener. The checks run in a fixed order: expired thank-you, first-time trial
 * notice, minute cap, then a one-time free notice. Shown-once flags in PreferenceManager keep the
 * trial and free notices from repeating.
 */
package flyp.android.util.dialog;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PreferenceManager;

public class WelcomeDialogUtil {

    private static final String TAG = "WelcomeDialogUtil";

    private Log log;
    private WelcomeDialogUtilListener listener;
    private PreferenceManager prefs;
    private PersonaDAO personaDAO;

    private static WelcomeDialogUtil instance;

    public interface WelcomeDialogUtilListener{
        void showThankYou();
        void showTrial(String daysLeft);
        void showFree();
        void showCapApproaching(int minutes);
        void showCapExceeded();
    }

    private WelcomeDialogUtil(WelcomeDialogUtilListener listener, PreferenceManager prefs, PersonaDAO personaDAO){
        this.prefs = prefs;
        this.personaDAO = personaDAO;
        this.listener = listener;
        log = Log.getInstance();
    }

    /**
     * The arguments are used only on the first call. Later calls get the existing instance and
     * their listener, prefs and DAO are ignored.
     */
    public static WelcomeDialogUtil getInstance(WelcomeDialogUtilListener listener, PreferenceManager prefs, PersonaDAO personaDAO){
        if(instance == null){
            instance = new WelcomeDialogUtil(listener, prefs, personaDAO);
        }
        return instance;
    }

    public void showWelcomeDialogs(){
        // expired account, trial, minutes left, otherwise free
        if(!(showThankYou() || showTrialDialog() || showMinutesLeft())){
            showFreeDialog();
        }
    }

    public boolean showMinutesLeft(){
        Persona persona = FlypApp.getSelectedPersona();
        if(persona != null) {
            // Used minutes are incoming plus outgoing, and the result is cut to an int. For
            // example, a max of 100 with 30 in and 55 out gives 15, which falls in the approaching
            // band.
            int minutesLeft = (int) (persona.getMaxMinutes() - (persona.getInMinutesActual() + persona.getOutMinutesActual()));
            log.d(TAG, "minutesLeft: " + minutesLeft);
            // At zero or less the cap counts as exceeded. From 1 to 20 minutes it counts as
            // approaching, and the count is passed on. Above 20, or with no selected persona,
            // nothing is shown and the method returns false.
            if(minutesLeft <= 0){
                listener.showCapExceeded();
                return true;
            }
            if(minutesLeft <= 20){
                listener.showCapApproaching(minutesLeft);
                return true;
            }
        }
        return false;
    }

    private boolean showThankYou(){
        Persona persona = FlypApp.getSelectedPersona();
        // This reads the trialExpiredShown flag but never sets it, so the thank-you fires on every
        // call while the persona stays expired and the flag is false.
        if(persona != null && persona.isExpired() && !prefs.getBoolean("trialExpiredShown", false)){
            // thank you for using flyp!
            listener.showThankYou();
            return true;
        }
        return false;
    }

    private boolean showTrialDialog(){
        Persona trialPersona = personaDAO.getTrialPersona();
        if(trialPersona != null && !prefs.getBoolean("trialDialogShown", false)){
            // The flag is stored before the callback, so the trial notice is shown only once for
            // as long as the preference is kept.
            prefs.putBoolean("trialDialogShown", true);
            listener.showTrial(trialPersona.getDaysUntilExpiration(false, true));
            return true;
        }
        return false;
    }

    private boolean showFreeDialog(){
        boolean dialogShown = prefs.getBoolean("freeDialogShown", false);
        if(!dialogShown){
            prefs.putBoolean("freeDialogShown", true);
            listener.showFree();
        }
        // Returns true when the free dialog had already been shown, which means nothing happened
        // on this call. It returns false right after showing it for the first time.
        return dialogShown;
    }


}
