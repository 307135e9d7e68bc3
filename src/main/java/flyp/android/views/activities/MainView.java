/*
 * A three-tab main screen (contacts, conversations, keypad) built from a TabLayout over a
 * ViewPager. The two are kept in sync both ways, and the selected position is stored in
 * preferences under "TAB_ACTIVE". init must run after inflation and before updateTabs, since it
 * sets up the tabs, the adapter, the preferences and the fragment manager, and then restores the
 * last saved tab. changeTabsFont reaches into the tab strip's child views, so it only has an
 * effect after init has added the tabs.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import flyp.android.R;
import flyp.android.adapters.TabPagerAdapter;
import flyp.android.logging.Log;
import flyp.android.storage.PreferenceManager;

public class MainView extends LinearLayout {
    private static final String TAG = "MainView";

    private Log log;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentManager fragmentManager;
    private PreferenceManager prefs;

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tabLayout = findViewById(R.id.mainTabLayout);
        viewPager = findViewById(R.id.mainPager);
    }

    public void init(FragmentManager fm, PreferenceManager p, int color) {
        prefs = p;
        Resources res = getResources();
        // Before any tab exists, this only sets the background of the tab strip.
        setColor(color);

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Selected and unselected tabs share the same text colour, so only the indicator shows
        // which tab is selected.
        tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);

        tabLayout.addTab(tabLayout.newTab().setText(res.getString(R.string.tab_title_contacts)));
        tabLayout.addTab(tabLayout.newTab().setText(res.getString(R.string.tab_title_conversations)));
        tabLayout.addTab(tabLayout.newTab().setText(res.getString(R.string.tab_title_keypad)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        fragmentManager = fm;
        TabPagerAdapter adapter = new TabPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab; the tab listener below does the reverse by
        // moving the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // This runs after setCurrentItem, so saveActiveTab reads the newly selected
                // position from the pager.
                saveActiveTab();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // With nothing stored, position 0 (contacts) is used. A stored non-zero position moves the
        // pager, and the page listener then selects the matching tab.
        final int activeTab = prefs.getInt("TAB_ACTIVE", 0);
        setTabPosition(activeTab);
    }

    public void updateTabs() {
        android.util.Log.d("UpdateTabs", "Called");
        // A new adapter on the fragment manager saved in init rebuilds the pages; calling this
        // before init has no fragment manager to use.
        TabPagerAdapter adapter = new TabPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);

        viewPager.invalidate();
    }

    public int getTabPosition() {
        return viewPager.getCurrentItem();
    }

    public void setTabPosition(int tabPosition) {
        // Only positions up to 2, the last of the three tabs, move the pager; larger values are
        // ignored.
        if (tabPosition <= 2)
            viewPager.setCurrentItem(tabPosition);
    }

    public void setColor(int color) {
        tabLayout.setBackgroundColor(color);
    }



    public void changeTabsFont() {
        // The tab strip's first child holds one view per tab. Every TextView inside those views
        // gets size 11, in scaled pixels as the single-argument setTextSize uses.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTextSize(11);
                    log.d(TAG, "changed text size");
                }
            }
        }
    }

    private void saveActiveTab() {
        // prefs is null until init runs, so tab selections made before then are not saved.
        if (prefs != null) {
            final int activeTabPosition = getTabPosition();
            log.d(TAG, "active tab: " + activeTabPosition);
            prefs.putInt("TAB_ACTIVE", activeTabPosition);
        }
    }
}
