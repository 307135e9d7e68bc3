package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import flyp.android.R;

/**
 * Single welcome screen with a "get started" button. Its children come from view_poc_onboard,
 * inflated into this view. setListener must run before the button can be tapped.
 */
public class PocOnboardView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "PocOnboardView";

    private Button getStarted;
    private PocOnboardViewListener listener;

    public interface PocOnboardViewListener {
        void onGetStartedClicked();
    }

    public PocOnboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.view_poc_onboard, this);

        getStarted = findViewById(R.id.poc_onboard_get_started);
        getStarted.setOnClickListener(this);
    }

    public void setListener(PocOnboardViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poc_onboard_get_started:
                listener.onGetStartedClicked();
                break;
        }
    }
}
