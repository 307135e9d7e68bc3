/*
 * Supplies one page of the onboarding carousel and picks its layout from the page position and the
 * build variant. newInstance stores the US flag in the arguments, and setPosition adds the page
 * index there as well. Both can then be restored in onCreateView when the system recreates the
 * fragment, and values found in the arguments take precedence over the fields.
 */
package flyp.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.util.analytics.StatTracker;

public class OnboardFragment extends Fragment {

    private static final String TAG = "OnboardFragment";
    private static final String ARG_POSITION = "position";
    private static final String ARG_IS_IP_US = "isIpUS";

    private int position;
    private boolean isIpUS;
    private StatTracker statTracker;


    /**
     * Only reaches the arguments if newInstance already created them. On a fragment without
     * arguments the index lives in the field alone and is lost on recreation.
     */
    public void setPosition(int position) {
        this.position = position;
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(ARG_POSITION, position);
        }
    }

    /**
     * Values are assigned to fields and also kept in the arguments bundle so they survive recreation.
     */
    public static OnboardFragment newInstance(boolean isIpUS) {
        OnboardFragment f = new OnboardFragment();
        f.isIpUS = isIpUS;
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_IP_US, isIpUS);
        f.setArguments(args);
        f.statTracker = FlypApp.getStatTracker();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment rebuilt by the system through its no-argument constructor skips newInstance,
        // so the tracker is fetched here instead.
        if (statTracker == null) {
            statTracker = FlypApp.getStatTracker();
        }
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt(ARG_POSITION, position);
            isIpUS = args.getBoolean(ARG_IS_IP_US, isIpUS);
        }
        // Screens are reported counting from one: position 0 is logged as screen 1.
        statTracker.onMarketingScreen(TAG, position + 1);

        // The build checks run in order: the isKddi build wins over solo, and only other builds
        // look at the US flag. Every position other than 0 and 1, including negative ones, gets
        // the third page.
        switch (position) {

            case 0:
                if (Build.isKddi()) {
                    return inflater.inflate(R.layout.fragment_onboard_kddi_1, container, false);
                } else if (Build.isSolo()) {
                    return inflater.inflate(R.layout.fragment_onboard_solo_1, container, false);
                } else if (isIpUS) {
                    return inflater.inflate(R.layout.fragment_onboard_us_1, container, false);
                } else {
                    return inflater.inflate(R.layout.fragment_onboard_intl_1, container, false);
                }

            case 1:
                if (Build.isKddi()) {
                    return inflater.inflate(R.layout.fragment_onboard_kddi_2, container, false);
                } else if (Build.isSolo()) {
                    return inflater.inflate(R.layout.fragment_onboard_solo_2, container, false);
                } else if (isIpUS) {
                    return inflater.inflate(R.layout.fragment_onboard_us_2, container, false);
                } else {
                    return inflater.inflate(R.layout.fragment_onboard_intl_2, container, false);
                }

            default:
                if (Build.isKddi()) {
                    return inflater.inflate(R.layout.fragment_onboard_kddi_3, container, false);
                } else if (Build.isSolo()) {
                    return inflater.inflate(R.layout.fragment_onboard_solo_3, container, false);
                } else if (isIpUS) {
                    return inflater.inflate(R.layout.fragment_onboard_us_3, container, false);
                } else {
                    return inflater.inflate(R.layout.fragment_onboard_intl_3, container, false);
                }
        }
    }
}
