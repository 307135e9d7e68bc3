/*
 * Watches the navigation drawer: closing and opening are logged through the Log facade, and each
 * opening is also reported to the StatTracker under this class's tag. Slide progress and state
 * changes are ignored.
 */
package flyp.android.listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import flyp.android.logging.Log;
import flyp.android.util.analytics.StatTracker;

public class NavDrawerListener implements DrawerLayout.DrawerListener {
    private static final String TAG = "NavDrawerListener";

    private Log log;
    private StatTracker statTracker;


    public NavDrawerListener(StatTracker statTracker) {
        this.statTracker = statTracker;
        log = Log.getInstance();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Log.d writes only while Log's capture flag is on, and Log.init sets it off.
        log.d(TAG, "drawer is closed");
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        log.d(TAG, "drawer is opened");
        statTracker.onViewPicker(TAG);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

}
