/*
 * Maps app data to Android resources. It turns persona ids into colors and tinted chat-bubble
 * drawables, days until expiry into banner color pairs, communication types into icon ids, and
 * ringtone file names into raw sound ids. One lazily created instance holds the app Resources and
 * the PreferenceManager. A color stored under "PERSONA_COLOR" plus the persona id takes precedence
 * over the built-in per-persona defaults. BannerUtil reads getBannerColors through package access.
 */
package flyp.android.util.image;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.enums.CommType;
import flyp.android.logging.Log;
import flyp.android.pojo.Duo;
import flyp.android.storage.PreferenceManager;

public class AssetManager {
	
	private static final String TAG = "AssetManager";
	
	public static AssetManager instance;
	
	private Resources resources;

    private PreferenceManager prefs;

    private Log log;
	
	public static AssetManager getInstance(){
		if(instance == null){
			instance = new AssetManager();
		}
		
		return instance;
	}
	
	private AssetManager(){
		resources = FlypApp.getAppContext().getResources();
        prefs = PreferenceManager.getInstance();
        log = Log.getInstance();
	}

    /**
     * Lookup order is the stored preference, then built-in colors for ids 1–6, then
     * flyp_all_green; for example "3" with nothing stored gives flyp_red, while "7" or a
     * non-numeric id falls through to green.
     */
    public int getPersonaColor(String personaId){

        if(personaId != null && personaId.length() != 0){

            int personaColor = prefs.getInt("PERSONA_COLOR" + personaId, -1);
            // -1 serves as the "not stored" marker, so a stored value equal to -1 is read as
            // absent.
            if(personaColor != -1){
                return personaColor;
            }
            else{
                try{

                    switch (Integer.parseInt(personaId)){
                        case 1 : return resources.getColor(R.color.flyp_blue);
                        case 2 : return resources.getColor(R.color.flyp_dark_purple);
                        case 3 : return resources.getColor(R.color.flyp_red);
                        case 4 : return resources.getColor(R.color.flyp_orange);
                        case 5 : return resources.getColor(R.color.flyp_dark_blue);
                        case 6 : return resources.getColor(R.color.flyp_green);
                    }
                }
                catch (Throwable t){
                    // A NumberFormatException from a non-numeric id is only logged, and the method
                    // falls through to the default green.
                    log.d(TAG, "caught: " + t);
                }

            }

         }


    return resources.getColor(R.color.flyp_all_green);
    }

    /**
     * Unlike getPersonaColor, parseInt is not caught here, so a non-numeric id throws to the
     * caller; ids other than 1–4 get violet.
     */
    private int getTextBubbleDefaultColor(String personaId){

        switch (Integer.parseInt(personaId)){

            case 1 :return resources.getColor(R.color.text_bubble_blue);
            case 2 :return resources.getColor(R.color.text_bubble_purple);
            case 3 :return resources.getColor(R.color.text_bubble_red);
            case 4 :return resources.getColor(R.color.text_bubble_orange);

            default : return resources.getColor(R.color.text_bubble_violet);

        }

    }
	
	public Drawable getTextBubbleDrawable(String personaId, CommType type){

        if(personaId == null){
            log.d(TAG, "getTextBubble called with NULL PERSONA!");
            return null;
        }

		// Outbound text and MMS use the right-pointing shape; every other type uses the
		// left-pointing one.
		Drawable bubble = resources.getDrawable(R.drawable.white_rect_left);

        if(type.equals(CommType.OUTBOUND_TEXT) || type.equals(CommType.OUTBOUND_MMS)){
            bubble = resources.getDrawable(R.drawable.white_rect_right);
        }

        int personaColor = prefs.getInt("PERSONA_COLOR" + personaId, -1);
        if(personaColor == -1){
            // Without a stored color, bubbles use the text_bubble palette rather than the persona
            // colors from getPersonaColor.
            personaColor = getTextBubbleDefaultColor(personaId);
        }
		
	    // MULTIPLY tints the white shape with the persona color; inbound bubbles are then drawn at
	    // alpha 100 out of 255.
	    bubble.setColorFilter(new PorterDuffColorFilter(personaColor, PorterDuff.Mode.MULTIPLY));
	    if(type == CommType.INBOUND_TEXT || type == CommType.INBOUND_MMS){
	    	bubble.setAlpha(100);
	    }
	    
	    return bubble;
	}

    public Drawable getSecondaryColorDrawable(Drawable drawable, int color, boolean serverUpdate){

        log.d(TAG, "color: " + color);
        // The old filter is cleared first so colors do not stack; alpha is lowered to 100 only
        // when serverUpdate is false.
        drawable.clearColorFilter();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.LIGHTEN));
        if(!serverUpdate){
            drawable.setAlpha(100);
        }
        return drawable;

    }
	
	/**
	 * Returns resource ids as (background, accent). Expired or 0 days and below gives blue/yellow,
	 * 5 or more days gives dark blue, 3–4 gives orange and 1–2 gives red, each paired with its
	 * _dark variant; for example 4 days gives (flyp_orange, flyp_orange_dark).
	 */
	Duo<Integer, Integer> getBannerColors(boolean expired, int daysUntilExpiration){
		Integer idBlue = R.color.flyp_blue;
		Integer idYellow = R.color.flyp_yellow;
		if (expired)
			return new Duo<Integer, Integer>(idBlue, idYellow);	
		
		if (daysUntilExpiration >= 5) idBlue = R.color.flyp_dark_blue;
		else if (daysUntilExpiration < 5 && daysUntilExpiration > 2)  idBlue = R.color.flyp_orange;
		else if ( daysUntilExpiration <= 2 && daysUntilExpiration > 0) idBlue = R.color.flyp_red;
		else return new Duo<Integer, Integer>(idBlue, idYellow);
	
		if (idBlue == R.color.flyp_dark_blue) {
			idYellow = R.color.flyp_dark_blue_dark;
			
		} else if (idBlue == R.color.flyp_orange) {
			idYellow = R.color.flyp_orange_dark;
		} else if (idBlue == R.color.flyp_red) {
			idYellow = R.color.flyp_red_dark;
		}
		return new Duo<Integer, Integer>(idBlue, idYellow);	
		
	}
	public int getFeedImageResource(String notificationType) {

        int switchVar = -1;
        // The first switch turns the text into a code and the second maps that code to an icon;
        // missed and received calls share the inbound phone icon, and any other text gets ic_text.
        switch (notificationType)
        {
            case "inbound call missed":
            	switchVar =0;
                break;

            case "inbound call received":
            switchVar =1;
                break;

            case "outbound call":
            switchVar =2;
                break;
            case "voicemail":
            switchVar =3;
                break;


            default:
            	switchVar=-1;
                break;
        }

        switch(switchVar)
        {
            case 0:
            	return R.drawable.ic_phone_ib;

            case 1:
            	return R.drawable.ic_phone_ib;

            case 2:
            	return R.drawable.ic_phone_ob;

            case 3:
            	return R.drawable.ic_voicemail;
            default :
            	return R.drawable.ic_text;

        }

	}
	
	public int getFeedImageResource(CommType commType, boolean isVoicemailPlayable){

		switch (commType) {
            case VOICEMAIL:
            case INBOUND_MMS_AUDIO:
            case OUTBOUND_MMS_AUDIO: {
                // Audio types show the play icon only when playable, otherwise the voicemail icon.
                if(isVoicemailPlayable){
                    return getPlayResource();
                }
                else{
                    return R.drawable.ic_voicemail;
                }

            }
			case INBOUND_CALL_MISSED:
			case INBOUND_CALL_RECIEVED: return R.drawable.ic_phone_ib;
			case OUTBOUND_CALL: return R.drawable.ic_phone_ob;
			case INBOUND_MMS:
            case OUTBOUND_MMS:
			case INBOUND_TEXT:
			// All text and MMS types share the left bubble shape; unlisted types return -1, which
			// is not a valid resource id.
			case OUTBOUND_TEXT: return R.drawable.white_rect_left;
			default: return -1;
		}
	}

    public int getRingtoneId(String ringtone){

        if(ringtone != null){
            switch (ringtone){
                case "ringtone1.wav": return R.raw.ringtone1;

                case "ringtone2.wav": return R.raw.ringtone2;

                case "ringtone3.wav": return R.raw.ringtone3;

                case "ringtone4.wav": return R.raw.ringtone4;

                case "ringtone5.wav": return R.raw.ringtone5;

            }
        }

        // A null or unrecognised ringtone name falls back to the phonecall sound.
        return R.raw.phonecall;

    }

    public int getPlayResource(){
        return R.drawable.ic_audio_play;
    }

	

}
