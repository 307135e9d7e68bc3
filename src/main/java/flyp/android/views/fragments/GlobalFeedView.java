/*
 * A swipe-to-refresh feed screen with a search field. It binds the refresh listener and spinner
 * colors on the layout found as gl_feed_root and forwards each pull to
 * GlobalFeedViewListener.refresh. Every query change is passed to the adapter's filterComms, and
 * the list jumps to the top. canChildScrollUp is overridden so a pull starts a refresh only when
 * the feed is at its top.
 */
package flyp.android.views.fragments;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import flyp.android.R;
import flyp.android.adapters.GlobalFeedAdapter;

public class GlobalFeedView extends SwipeRefreshLayout implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = GlobalFeedView.class.getSimpleName();
    private Context ctx;

    private SwipeRefreshLayout root;
    private RecyclerView lFeed;
    private SearchView searchView;

    private GlobalFeedAdapter adapter;
    private LinearLayoutManager llm;

    private String mQuery = "";
    private int mPosition = 0;

    private GlobalFeedViewListener listener;

    public void setGlobalFeedViewListener(GlobalFeedViewListener listener) {
        this.listener = listener;
    }

    public GlobalFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        lFeed = findViewById(R.id.gl_feed);

        root = findViewById(R.id.gl_feed_root);
        root.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colors.
        root.setColorSchemeResources(
                R.color.flyp_blue,
                R.color.flyp_purple,
                R.color.flyp_red,
                R.color.flyp_orange);

        llm = new LinearLayoutManager(ctx);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lFeed.setLayoutManager(llm);

        searchView = findViewById(R.id.gl_search);
        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });
    }

    public void init(GlobalFeedAdapter adapter) {
        this.adapter = adapter;

        searchView.setBackgroundColor(Color.WHITE);
        lFeed.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Throws if setGlobalFeedViewListener has not been called before the first pull.
        listener.refresh();
    }

    @Override
    public boolean canChildScrollUp() {
        // Direction -1 asks whether the list can scroll up. True means it is not at the top, so a
        // downward pull scrolls the list instead of refreshing. Before inflation, or on any error,
        // this returns false and a pull refreshes.
        if (lFeed != null) {
            try {
                return lFeed.canScrollVertically(-1);
            }catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each keystroke refilters and scrolls to the first row; a query set before init is kept
        // and passed to the adapter on the next change.
        mQuery = s;
        mPosition = 0;

        refreshQuery();
        scrollToPosition();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    private void refreshQuery() {
        if (adapter != null) {
            adapter.filterComms(mQuery);
        }
    }

    private void scrollToPosition() {
        lFeed.scrollToPosition(mPosition);
    }

    private void savePosition() {
        // Returns -1 when no row is fully visible.
        mPosition = llm.findFirstCompletelyVisibleItemPosition();
    }

    public interface GlobalFeedViewListener {
        void refresh();
    }
}
