/*
 * Runs an endless scale pulse across three image views in turn. animate loads separate scale_up
 * and scale_down animations for each view, starts blue growing, and chains the rest through end
 * listeners. When one view finishes scaling up, it scales back down while the next view scales up,
 * and red's end loops back to blue. Nothing in this class stops the cycle.
 */
package flyp.android.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import flyp.android.R;

public class FlypAnimator
	{

		private Context ctx;

		public FlypAnimator( Context ctx ) {
			this.ctx = ctx;
		}

		public void animate( final ImageView blue, final ImageView purple, final ImageView red ) {
			// Each view gets its own instances, so each end listener is tied to exactly one step
			// of the chain.
			final Animation blueUp = AnimationUtils.loadAnimation( ctx, R.anim.scale_up );
			final Animation purpleUp = AnimationUtils.loadAnimation( ctx, R.anim.scale_up );
			final Animation redUp = AnimationUtils.loadAnimation( ctx, R.anim.scale_up );
			final Animation blueDown = AnimationUtils.loadAnimation( ctx, R.anim.scale_down );
			final Animation purpleDown = AnimationUtils.loadAnimation( ctx, R.anim.scale_down );
			final Animation redDown = AnimationUtils.loadAnimation( ctx, R.anim.scale_down );

			blue.startAnimation( blueUp );

			// The listener is attached just after startAnimation. This still takes effect because
			// the animation only runs on later frames, so its end callback fires and hands the
			// pulse to purple.
			blueUp.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					purple.startAnimation( purpleUp );
					blue.startAnimation( blueDown );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {

				}

				@Override
				public void onAnimationStart( Animation animation ) {

				}

			} );

			purpleUp.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					red.startAnimation( redUp );
					purple.startAnimation( purpleDown );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {

				}

				@Override
				public void onAnimationStart( Animation animation ) {

				}

			} );

			redUp.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					// Restarting the same blueUp instance keeps its listener attached, so blue,
					// purple and red repeat in that order indefinitely.
					blue.startAnimation( blueUp );
					red.startAnimation( redDown );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {

				}

				@Override
				public void onAnimationStart( Animation animation ) {

				}

			} );

		}

	}
