/*
 * Keeps one shared registry of DndToggled listeners, keyed by a caller-chosen string id, and calls
 * onDndToggled on each of them when notifyListeners runs. getInstance creates the instance on its
 * first call and returns that same object afterwards.
 */
package flyp.android.util.view;

import flyp.android.logging.Log;
import flyp.android.util.view.interfaces.DndToggled;

import java.util.HashMap;
import java.util.Map;

public class DndManager {

    private static DndManager instance;
    private static final String TAG = "DndManager";
    private Map<String, DndToggled> listeners;
    private Log log;


    public static DndManager getInstance() {

        if (instance == null) {
            instance = new DndManager();
        }

        return instance;
    }

    private DndManager() {
        listeners = new HashMap<>();
        log = Log.getInstance();
    }

    /**
     * An id that is already present has its earlier listener replaced, so each id holds at most
     * one; a null listener is stored but skipped on notify.
     */
    public void addListener(String id, DndToggled listener) {
        listeners.put(id, listener);
    }

    public void notifyListeners() {

        // HashMap iteration has no fixed order, and a Throwable from one listener is logged so the
        // rest are still called.
        for (Map.Entry<String, DndToggled> entry : listeners.entrySet()) {
            if (entry.getValue() != null) {
                try {
                     entry.getValue().onDndToggled();
                } catch (Throwable t) {
                    log.e(t);
                }
            }
        }
    }
}
