/*
 * Holds the splash screen's version label and three circle images. After inflation it keeps
 * references to them. setVersion fills the label, animate hands the circles to a FlypAnimator, and
 * removeAnimation hides them.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.anim.FlypAnimator;
import flyp.android.config.Build;

public class SplashView extends RelativeLayout {

    private static final String TAG = "SplashView";

    private TextView tVersion;

    private ImageView iPurple, iRed, iBlue;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tVersion = (TextView) findViewById(R.id.splashVersionText);
        iPurple = (ImageView) findViewById(R.id.splashCirclePurple);
        iRed = (ImageView) findViewById(R.id.splashCircleRed);
        iBlue = (ImageView) findViewById(R.id.splashCircleBlue);
    }

    public void setVersion(String s){
        tVersion.setText(s);
    	
    	// Only the Solo build switches the label to black; other builds keep the colour set in the
    	// layout.
    	if(Build.isSolo()){
    		tVersion.setTextColor(Color.BLACK);
    	}
    }

    public void animate(Context context) {
        // A new FlypAnimator is created on every call, and the circles are passed in blue, purple,
        // red order.
        FlypAnimator flypAnimator = new FlypAnimator(context);
        flypAnimator.animate(iBlue, iPurple, iRed);
    }

    public void removeAnimation() {
        // GONE hides the circles and frees their layout space; the animator made in animate is not
        // referenced here.
        iPurple.setVisibility(View.GONE);
        iRed.setVisibility(View.GONE);
        iBlue.setVisibility(View.GONE);
    }
}
