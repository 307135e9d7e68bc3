/*
 * Fills the trial and upgrade banner inside a given view. With no persona it hides the banner.
 * Otherwise it sets the message, calendar image and colors from AssetManager.getBannerColors, and
 * sends clicks on the row and on the subscribe button to the hosting context. The single shared
 * instance keeps the Context from the latest getInstance call. drawUpgradeBanner casts that
 * context to BannerClickListener, so the context must implement the interface.
 */
package flyp.android.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.Duo;
import flyp.android.pojo.persona.Persona;

public class BannerUtil {
	
	private static final String TAG = "BannerUtil";
	private static BannerUtil instance;
    private Log log;
    private Context ctx;

	
	/**
	 * Public instantiation of singleton
	 * @return instance
	 */
	public static BannerUtil getInstance(Context c) {
        if (instance == null) {
            instance = new BannerUtil();
        }
        // The context is replaced on every call, so the banner always uses whichever context asked
        // last.
        instance.ctx = c;
        return instance;
    }
	
	/**
	 * Private constructor
	 */
	private BannerUtil() {
		log = Log.getInstance ();

	}

	public void disableUpgradeBanner(View v){

        ((LinearLayout) v.findViewById(R.id.upgrade_banner)).setVisibility(View.GONE);

    }
	
	/**
	 * Draw the banner on a view that handles upgrades
	 * @param v, the view to draw the banner upon
	 * @param persona, the persona to get relevant info from (e.g. is Persona trial, days left)
	 * @return true if the banner needed to be drawn, otherwise false
	 */
	public boolean drawUpgradeBanner (View v, Persona persona, AssetManager assetManager) {
		
		TableRow tlBanner = (TableRow) v.findViewById(R.id.upgradeRow);
		TextView upgradeText = (TextView) v.findViewById(R.id.upgradeText);
		ImageView calImage = (ImageView) v.findViewById(R.id.calendarButton);
		Button subButton = (Button) v.findViewById(R.id.subscribeButton);
		TableRow bottomRow = (TableRow) v.findViewById(R.id.upgradeBottomRow);
        // The cast runs before any view check, so a context that does not implement
        // BannerClickListener throws ClassCastException even when the banner views are absent.
        BannerClickListener listener = (BannerClickListener) ctx;
		Resources r = ctx.getResources();

		// Only the row and the text are checked; the calendar image and subscribe button are
		// assumed to exist whenever these two do.
		if (tlBanner != null && upgradeText != null) {
			if (persona == null) {
				tlBanner.setVisibility(View.GONE);
				if(bottomRow != null) {
					bottomRow.setVisibility(View.GONE);
				}
				return false;
			}
			
			// getDaysUntilExpiration(true, true) must return a number string here, since this
			// parseInt is outside the try block.
			Duo<Integer, Integer> bannerColors = assetManager.getBannerColors(
					persona.isExpired(), Integer.parseInt(persona.getDaysUntilExpiration(true, true)));
			String text;
			
			if (persona.isExpired()) {
				text = r.getString(R.string.stop_missing_text);
				upgradeText.setText(text);
				subButton.setTextColor(Color.BLACK);
				calImage.setImageDrawable(r.getDrawable(R.mipmap.ic_launcher));

			} else {
		
				try {
					String daysString = persona.getDaysUntilExpiration(true, true);
					// "1" shows the last-day text and a fixed image; for "4", the text reads
					// trial_text + " 4 " + days_text, and 4 is drawn on the calendar in the accent
					// color flyp_orange_dark.
					if(daysString.equals("1")){
						text = r.getString(R.string.trial_ends_today);
						calImage.setImageDrawable(r.getDrawable(R.drawable.trial_last_day));
					}
					else{
						text = r.getString(R.string.trial_text) + " " + daysString + " " + r.getString(R.string.days_text);
						calImage.setImageDrawable(BitmapUtil.writeTextOnDrawableForBanner(ctx, R.drawable.calendar,
								daysString, r.getColor(bannerColors.val2)));
					}
					
					upgradeText.setText(text);

				} catch (Throwable t) {
					// A failure here is only logged; colors and click listeners are still applied
					// below, so the banner is shown anyway.
					log.e(TAG, "caught: " + t, t);
				}

			}
				
			// The first color fills the row and the bottom row, and the second color fills the
			// subscribe button.
			tlBanner.setBackgroundColor(r.getColor(bannerColors.val1));
			subButton.setBackgroundColor(r.getColor(bannerColors.val2));
			if (bottomRow != null) {
				bottomRow.setBackgroundColor(r.getColor(bannerColors.val1));
			}
			
			tlBanner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onBannerClick();
				}
			});
			
			subButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onBannerClick();
				}
			});
							
			return true;

		}
		
		return false;

	}
	
	/**
	 *  For any activity that implements this interface, there must a function for clicking 
	 *  on the subscribe button
	 */
    public interface BannerClickListener {

		public void onBannerClick();
	}
}
