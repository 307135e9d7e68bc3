/*
 * Keeps one shared registry of Refreshable views keyed by string id and asks each non-null one to
 * reload through onRefreshView when notifyListeners runs. getInstance lazily creates the single
 * instance on its first call and returns it afterwards.
 */
package flyp.android.util.view;

import flyp.android.logging.Log;
import flyp.android.util.view.interfaces.Refreshable;

import java.util.HashMap;
import java.util.Map;

public class RefreshManager {

    private static RefreshManager instance;
    private static final String TAG = "RefreshManager";
    private Map<String, Refreshable> listeners;
    private Log log;


    public static RefreshManager getInstance() {

        if(instance == null) {
            instance = new RefreshManager();
        }

        return instance;
    }

    private RefreshManager() {
        listeners = new HashMap<>();
        log = Log.getInstance();
    }

    /**
     * Reusing an id replaces the previous entry, so there is one view per id.
     */
    public void addListener(String id, Refreshable listener) {
        listeners.put(id, listener);
    }

    public void notifyListeners() {

        // Entries come in no fixed order because the map is a HashMap; a Throwable from one view
        // is logged and the loop moves on to the next.
        for(Map.Entry<String, Refreshable> entry : listeners.entrySet()) {
            if(entry.getValue() != null) {
                try {
                    entry.getValue().onRefreshView();
                } catch(Throwable t) {
                    log.e(t);
                }
            }
        }
    }
}
