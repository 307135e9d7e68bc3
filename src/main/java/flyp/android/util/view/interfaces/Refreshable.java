package flyp.android.util.view.interfaces;

// interface for classes whose view can be reloaded
public interface Refreshable {

    /**
     * Called by RefreshManager.notifyListeners for every registered listener.
     */
    void onRefreshView();
}
