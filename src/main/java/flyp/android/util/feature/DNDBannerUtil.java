/*
 * Keeps the do-not-disturb banner text up to date across screens. One shared instance registers
 * with DndManager and builds the text from every persona's status. It pushes that text to each
 * DndBanner registered under a key through init. When DND is toggled, the text is rebuilt and sent
 * to every banner currently attached to a window.
 */
package flyp.android.util.feature;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PersonaDAO;
import flyp.android.util.view.DndManager;
import flyp.android.util.view.interfaces.DndToggled;
import flyp.android.util.view.interfaces.Notifyable;
import flyp.android.views.components.DndBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DNDBannerUtil implements DndToggled{

    private static final String TAG = "DNDBannerUtil";

    private static DNDBannerUtil instance;
    private Resources resources;
    private Log log;
    private String text;
    /**
     * One banner per key; a later init with the same key replaces the earlier banner.
     */
    private Map<String, Notifyable> listeners = new HashMap<>();
    private PersonaDAO personaDAO;

    public static DNDBannerUtil getInstance(Context ctx){
        if(instance == null){
            instance = new DNDBannerUtil(ctx);
        }
        return instance;
    }

    /**
     * The DndManager registration and the first text build happen once, when the single instance
     * is created.
     */
    private DNDBannerUtil(Context ctx){
        this.resources = ctx.getResources();
        this.personaDAO = FlypApp.getInstance().getPersonaDAO();
        this.log = Log.getInstance();
        DndManager.getInstance().addListener(TAG, this);
        generateText();
    }

    /**
     * The banner gets the current text at once and again on every re-attach, so a banner that was
     * detached during a toggle still catches up.
     */
    public void init(View view, final String key){
        final DndBanner banner = view.findViewById(R.id.dnd_banner);
        banner.onNotify(text);

        listeners.put(key, banner);
        // A banner is held only while it is attached to a window.
        banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                banner.onNotify(text);
                listeners.put(key, banner);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The identity check stops an old banner's detach from removing a newer banner
                // registered under the same key.
                if (listeners.get(key) == banner) {
                    listeners.remove(key);
                }
            }
        });
    }

    @Override
    public void onDndToggled() {
        generateText();
        notifyListeners();
    }


    private void generateText(){
        text = getDnDText();
        log.d(TAG, "dndheader generated: " + text);
    }

    /**
     * Returns null when no persona is in DND. With one, the text names that persona. When two or
     * more are in DND and that is all of them, the "all" string is used; otherwise the count is
     * given. For example, 3 of 5 personas gives the prefix, then 3, then flyp and the numbers
     * string. A single persona in DND is named, even when it is the only persona.
     */
    private String getDnDText(){
        log.d(TAG, "getDnDText");

        List<Persona> allPersonas = personaDAO.getAllPersonas();
        List<Persona> dndPersonas = getCountDND(allPersonas);
        int dndPersonasCount = dndPersonas.size();

        if(dndPersonasCount <= 0 ){
            return null;
        }else if(dndPersonasCount == 1){
            return resources.getString(R.string.dnd_mode_is_on_for) + " " + dndPersonas.get(0).getName();
        }else{
            if(dndPersonasCount == allPersonas.size()){
                return resources.getString(R.string.dnd_mode_is_on_for) + " "
                        + resources.getString(R.string.dnd_mode_all);
            }else{
                return resources.getString(R.string.dnd_mode_is_on_for) + " "
                        + dndPersonasCount + " flyp "
                        + resources.getString(R.string.dnd_mode_numbers);
            }
        }
    }

    private void notifyListeners(){
        for(Map.Entry<String, Notifyable> listenerEntry:listeners.entrySet()){
            Notifyable listener = listenerEntry.getValue();
            if(listener != null) {
                // Each banner is notified inside its own try, so one banner that throws does not
                // stop the rest from updating.
                try {
                    listener.onNotify(text);
                } catch (Throwable e) {
                    log.e(e);
                }
            }
        }
    }

    /**
     * Returns the matching personas, not a count. It keeps those whose status is exactly
     * donotdisturb, matched case-sensitively.
     */
    public static List<Persona> getCountDND(List<Persona> personas){
        List<Persona> personasDndList = new ArrayList<>();

        for(Persona persona:personas){
            if(persona.getStatus().equals("donotdisturb")){
                personasDndList.add(persona);
            }
        }
        return personasDndList;
    }
}
