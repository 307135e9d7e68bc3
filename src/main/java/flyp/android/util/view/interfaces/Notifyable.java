package flyp.android.util.view.interfaces;

// interface for classes who receives notifications
public interface Notifyable {

    /**
     * Callback carrying a tag string chosen by the notifying side.
     */
    void onNotify(String tag);
}
