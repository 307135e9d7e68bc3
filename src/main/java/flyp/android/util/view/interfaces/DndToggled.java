/*
 * Callback that DndManager calls on each registered listener.
 */
package flyp.android.util.view.interfaces;

public interface DndToggled {

    void onDndToggled();
}
