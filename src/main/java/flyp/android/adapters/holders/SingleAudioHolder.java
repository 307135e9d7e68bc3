package flyp.android.adapters.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.enums.CommState;

/**
 * Extends the audio row with a root, two timestamp labels and a small progress bar, and turns a
 * CommState into what the row shows. drawState chooses one display method for each state. Each
 * method writes a status string into mmsTimeStamp and shows or hides miniProgressBar; LOADED and
 * SENT share one method. The timeStamp label is found here but never touched by these methods.
 */
public class SingleAudioHolder extends AudioHolder {

    private static final String TAG = "SingleAudioHolder";
    public RelativeLayout root;
    public TextView timeStamp, mmsTimeStamp;
    public ProgressBar miniProgressBar;

    public SingleAudioHolder(View view) {
        super(view);
        root = (RelativeLayout) view.findViewById(R.id.licf_root);
        timeStamp = (TextView) view.findViewById(R.id.licf_timestamp);
        miniProgressBar = (ProgressBar) view.findViewById(R.id.licf_mms_progress_mini);
        mmsTimeStamp = (TextView) view.findViewById(R.id.licf_mms_timestamp);
    }

    public void drawState(CommState state) {
        log.d(TAG, "drawing state: " + state);
        switch (state) {
            case EMPTY : {
                displayEmpty();
                break;
            }
            case RETRIEVING : {
                displayRetrieving();
                break;
            }
            case FAILED : {
                displayFailed();
                break;
            }
            case SENDING : {
                displaySending();
                break;
            }
            case LOADED:
            case SENT : {
                displayLoaded();
                break;
            }
            // Any state not listed leaves the views exactly as they were.
            default : {
                break;
            }
        }
    }

    private void displayEmpty() {
        log.d(TAG, "drawing EMPTY");
        mmsTimeStamp.setText(R.string.mms_press_to_load);
        miniProgressBar.setVisibility(View.GONE);
    }
    /**
     * RETRIEVING and SENDING are the only states that show the progress bar.
     */
    private void displayRetrieving() {
        log.d(TAG, "drawing RETRIEVING");
        mmsTimeStamp.setText(R.string.mms_retrieving);
        miniProgressBar.setVisibility(View.VISIBLE);
    }
    private void displayFailed() {
        log.d(TAG, "drawing FAILED");
        mmsTimeStamp.setText(R.string.mms_failed);
        miniProgressBar.setVisibility(View.GONE);
    }
    /**
     * Leaves mmsTimeStamp holding whatever status text it had before, unless binding code replaces
     * it.
     */
    private void displayLoaded() {
        log.d(TAG, "drawing LOADED | SENT ");
        miniProgressBar.setVisibility(View.GONE);
    }

    private void displaySending() {
        log.d(TAG, "drawing sending");
        mmsTimeStamp.setText(R.string.mms_sending);
        // Only SENDING forces mmsTimeStamp visible; the other states never change its visibility.
        mmsTimeStamp.setVisibility(View.VISIBLE);
        miniProgressBar.setVisibility(View.VISIBLE);
    }
}
