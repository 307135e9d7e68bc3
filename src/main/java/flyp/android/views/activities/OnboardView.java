/*
 * An onboarding screen with a paging carousel, dot indicators, a Get Started button and a Sign in
 * link. onFinishInflate binds the views and links the dot tabs to the pager. init then supplies
 * the pages and the listener that receives the two button actions.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import flyp.android.R;
import flyp.android.adapters.OnboardScreenAdapter;

public class OnboardView extends RelativeLayout implements View.OnClickListener {

    private ViewPager viewPager;
    private Button getStarted;
    private TextView signIn;
    private OnboardViewListener listener;

    private static final String TAG = OnboardView.class.getSimpleName();

    public interface OnboardViewListener{
        void onGetStartedPressed();
        void onSignInPressed();
    }

    /**
     * HTML markup, converted with Html.fromHtml so that only the "Sign in." part is drawn in the
     * given color.
     */
    private static final String styledText = "Have an account? <font color='#45c3fa'>Sign in.</font>";

    public OnboardView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        viewPager = findViewById(R.id.onboard_pager);
        getStarted = findViewById(R.id.onboard_button_get_started);
        signIn = findViewById(R.id.onboard_text_sign_in);

        // Setting the text as SPANNABLE keeps the color span from the HTML conversion in the
        // displayed text.
        signIn.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);

        getStarted.setOnClickListener(this);
        signIn.setOnClickListener(this);
        TabLayout tabLayout = findViewById(R.id.onboard_dots);
        // With autoRefresh true, the TabLayout follows adapter changes, so its dots appear once
        // init later attaches the adapter.
        tabLayout.setupWithViewPager(viewPager, true);

    }

    /**
     * Must be called after inflation and before any click, because onClick uses the listener with
     * no null check.
     */
    public void init(OnboardViewListener listener, OnboardScreenAdapter adapter){
        this.listener = listener;
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.onboard_button_get_started:
                listener.onGetStartedPressed();
                break;
            case R.id.onboard_text_sign_in:
                listener.onSignInPressed();
                break;
        }
    }
}
