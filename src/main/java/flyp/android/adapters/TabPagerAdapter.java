package flyp.android.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import flyp.android.fragments.ContactListFragment;
import flyp.android.fragments.DialerFragment;
import flyp.android.fragments.GlobalFeedFragment;

/**
 * Pages of the main screen, in tab order: contacts, conversations, keypad. The one-argument
 * constructor keeps the user-visible hints that DialerFragment uses to open and close its keyboard.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private static final int TAB_COUNT = 3;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new GlobalFeedFragment();
            case 2:
                return new DialerFragment();
            default:
                return new ContactListFragment();
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }
}
