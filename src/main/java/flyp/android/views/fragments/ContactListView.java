/*
 * Lays out the contact list screen: a RecyclerView, a search field, an add button and the solo
 * warning banner. User actions are forwarded to a ContactListViewListener. onFinishInflate binds
 * the views, and init must then supply the adapter and listener, because the click handlers call
 * the listener without a null check. Typed search text is kept in mQuery and passed to the
 * adapter's filter. Block and delete save the first fully visible row in mPosition so the next
 * init can scroll back to it. Banner drawing and its cap type are delegated to SoloWarningBanner.
 */
package flyp.android.views.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import flyp.android.R;
import flyp.android.adapters.ContactListAdapter;
import flyp.android.config.Build;
import flyp.android.enums.CapType;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.util.text.StyleUtil;
import flyp.android.views.components.SoloWarningBanner;

public class ContactListView extends RelativeLayout implements SearchView.OnQueryTextListener, ContactListAdapter.PopupMenuListener, View.OnClickListener {

    private static final String TAG = ContactListView.class.getSimpleName();

    // UI References
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private SoloWarningBanner soloWarningBanner;
    private SearchView searchView;

    private LinearLayoutManager llm;

    // Keep track of last query and position
    private String mQuery = "";
    private int mPosition = 0;

    // Misc
    private Context ctx;
    private ContactListAdapter adapter;
    private Log log;
    private ContactListViewListener listener;

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R.id.rv_contact_list);
        llm = new LinearLayoutManager(ctx);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        fab = findViewById(R.id.contact_list_fab);

        soloWarningBanner = findViewById(R.id.solo_warning_banner);
        // Banner taps are routed through onClick below.
        soloWarningBanner.setOnClickListener(this);

        searchView = findViewById(R.id.contact_list_search);
        searchView.setOnQueryTextListener(this);
        // A tap anywhere on the collapsed search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        // Hides the whole banner view. Later draw calls only toggle its inner row, so the banner
        // stays hidden in these builds.
        if (!Build.isSolo()) { soloWarningBanner.setVisibility(GONE);}
    }

    public void init(ContactListAdapter adapter, ContactListViewListener listener) {
        this.adapter = adapter;
        this.listener = listener;

        StyleUtil.getInstance(getResources()).changeSearchViewTextColor(searchView);
        searchView.setBackgroundColor(Color.WHITE);

        adapter.setPopupListener(this);
        recyclerView.setAdapter(adapter);

        // Refresh current query
        if (mQuery != null && mQuery.length() > 0) { refreshQuery(); }

        // Restores a row saved by block or delete once, then clears it so the next init starts at
        // the top. The > 0 test also skips -1, which the layout manager returns when no row is
        // fully visible.
        if (mPosition > 0) {
            scrollToPosition();
            mPosition = 0;
        }

        // On add contact press
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener passed to init, captured by this anonymous class.
                listener.onAddContactPressed();
            }
        });
    }

    public void colorButton(int color) {
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void drawSoloWarningBanner(Persona persona, SystemPlanItem planItem) {
        soloWarningBanner.draw(persona, planItem);
    }

    public void removeSoloWarningBanner() {
        soloWarningBanner.remove();
    }

    @Override
    public void onTextPressed(String number) {
        listener.onTextPressed(number);
    }

    @Override
    public void onCallPressed(String number) {
        listener.onCallPressed(number);
    }

    @Override
    public void onBlockPressed(String number) {
        // Saves the scroll position before notifying, so a later init can return to this row.
        savePosition();
        listener.onBlockPressed(number);
    }

    @Override
    public void onDeletePressed(String number) {
        savePosition();
        listener.onDeletePressed(number);
    }

    @Override
    public void onClick(View v) {
        // Only the banner id is handled; clicks from any other view using this listener are
        // ignored.
        switch (v.getId()) {
            case R.id.solo_warning_banner:
                listener.onSoloBannerPressed();
        }
    }

    /**
     * With the banner shown, the button drops parent-bottom alignment and sits above
     * upgrade_banner; otherwise it drops ABOVE and aligns to the parent bottom. addRule with 0
     * removes a rule. For ALIGN_PARENT_BOTTOM, any nonzero subject counts as true, so the root id
     * acts as true.
     */
    public void handleFABalignment(boolean shouldShowBanner) {
        RelativeLayout.LayoutParams lp = (LayoutParams) fab.getLayoutParams();

        if (shouldShowBanner) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ABOVE, R.id.upgrade_banner);
        } else {
            lp.addRule(RelativeLayout.ABOVE, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.contact_list_root);
        }

        // Setting the params back is what makes the layout apply the changed rules.
        fab.setLayoutParams(lp);
    }

    public CapType getSoloBannerCapType() {
        return this.soloWarningBanner.getCapType();
    }

    /**
     * Each keystroke refilters the list and jumps to the top. mPosition is reset so a saved row
     * does not apply to the new results.
     */
    public boolean onQueryTextChange(String s) {
        mQuery = s;
        mPosition = 0;

        refreshQuery();
        scrollToPosition();

        return true;
    }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering has already
     * happened while typing.
     */
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    private void savePosition() {
        mPosition = llm.findFirstCompletelyVisibleItemPosition();
    }

    private void refreshQuery() {
        // Text typed before init still lands in mQuery and is applied when init sets the adapter.
        if (adapter != null) {
            log.d(TAG, "filtering contacts query: " + mQuery);
            adapter.filterContacts(mQuery);
        }
    }

    private void scrollToPosition() {
        recyclerView.scrollToPosition(mPosition);
    }

    public interface ContactListViewListener {
        void onDeletePressed(String number);
        void onCallPressed(String number);
        void onTextPressed(String number);
        void onBlockPressed(String number);

        void onSoloBannerPressed();

        void onAddContactPressed();
    }

}
