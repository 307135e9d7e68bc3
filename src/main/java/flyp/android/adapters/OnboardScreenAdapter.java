/*
 * Supplies a fixed three-page onboarding pager. Each page is a new OnboardFragment built with the
 * isIpUs flag and told its page index.
 */
package flyp.android.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import flyp.android.fragments.OnboardFragment;

public class OnboardScreenAdapter extends FragmentPagerAdapter {

    private static final String TAG = "OnboardScreenAdapter";
    private boolean isIpUs;

    public OnboardScreenAdapter(FragmentManager fm, boolean isIpUs)
    {
        super(fm);
        this.isIpUs = isIpUs;
    }

    private int position;

    @Override
    public OnboardFragment getItem(int position)
    {
        // Records the index of the most recently created page, which getPosition returns. It
        // tracks creation by the pager, not necessarily the page on screen.
        this.position = position;
        OnboardFragment frag = OnboardFragment.newInstance(isIpUs);
        frag.setPosition(position);
        return frag;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int getCount()
    {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return "";
    }
}
