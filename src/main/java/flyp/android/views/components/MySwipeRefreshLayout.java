/*
 * A swipe-refresh layout that lets a pull start a refresh only when the RecyclerView given to
 * setlFeed cannot scroll further up.
 */
package flyp.android.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private final static String TAG = "MySwipeRefreshLayout";
	
    private RecyclerView lFeed;

    public void setlFeed(RecyclerView lFeed) {
        this.lFeed = lFeed;
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
    	if (lFeed != null) {
    		try {
                // Direction -1 means upward, so true means the list is not at its top and the
                // gesture scrolls the list.
                return lFeed.canScrollVertically(-1);
            } catch (Throwable e) {
                // If the check fails, or no list is set, the list is treated as at its top and a
                // refresh may start.
                return false;
            }
    	}
        
        return false;
    }
}
