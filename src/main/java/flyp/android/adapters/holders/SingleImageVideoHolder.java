/*
 * Holds a row with a single image, video or text attachment and its retrieval status. init sets
 * the timestamp and background. drawState switches the status text, the two progress bars and the
 * play button. setImage, setVideo and setTextContent show the content. The content setters reveal
 * their own view without hiding the others. clear() is therefore what removes stale content from a
 * recycled row: it hides the image and video, empties the text and brings the play button back in
 * front. For that reason clear has to run before new content is set.
 */
package flyp.android.adapters.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.enums.CommState;
import flyp.android.logging.Log;

/**
 * Hold onto the mms views, id's etc, for recycler view
 */
public class SingleImageVideoHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "SingleImageVideoHolder";
    private Context ctx;
    private Log log;
    public RelativeLayout root;
    private RelativeLayout backgroundView;
    private TextView timestampText, contentView;
    private ImageView photoImage;
    private VideoView videoView;
    private ProgressBar progressBar, miniProgressBar;
    public ImageButton playButton;
    private MediaController mediaController;

    public SingleImageVideoHolder(Context ctx, View view) {
        super(view);
        this.ctx = ctx;
        this.log = Log.getInstance();
        root = (RelativeLayout) view.findViewById(R.id.licf_mms_root);
        timestampText = (TextView) view.findViewById(R.id.licf_mms_timestamp);
        backgroundView = (RelativeLayout) view.findViewById(R.id.licf_mms_background);
        photoImage = (ImageView) view.findViewById(R.id.licf_mms_image);
        progressBar = (ProgressBar) view.findViewById(R.id.licf_mms_progress);
        miniProgressBar = (ProgressBar) view.findViewById(R.id.licf_mms_progress_mini);
        playButton = (ImageButton) view.findViewById(R.id.licf_mms_button);
        contentView = (TextView) view.findViewById(R.id.licf_mms_text);
        videoView = (VideoView) view.findViewById(R.id.licf_mms_video);
    }

    public void init(String timestamp, Drawable background) {
        timestampText.setText(timestamp);
        backgroundView.setBackground(background);
    }

    public void setImage(Bitmap bitmap) {
        log.d(TAG, "setting image");
        photoImage.setImageBitmap(bitmap);
        photoImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }

    /**
     * Neither this method nor clear changes contentView's visibility; clear only empties its text.
     */
    public void setTextContent(String text) {
        log.d(TAG, "setting text");
        contentView.setText(text);
        playButton.setVisibility(View.GONE);
    }

    public void setVideo(Uri data) {
        log.d(TAG, "setting video");
        // The video view is shown before the try block, so it stays visible even if the setup
        // below throws.
        videoView.setVisibility(View.VISIBLE);
        try {
            mediaController =  new MediaController(ctx);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(data);
            videoView.requestFocus();
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog; the failure only appears in the debug log.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    log.d(TAG, "setOnErrorListener ");
                    return true;
                }
            });
            // After preparation the controls appear for 2000 ms.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaController.show(2000);
                }
            });
            // Pause followed by a seek to 100 ms leaves the video stopped, 100 ms in. A failing
            // seek is logged and the setup continues.
            videoView.pause();
            try {
                videoView.seekTo(100);
            } catch (Throwable t) {
                log.e(t);
            }
            mediaController.setAnchorView(root);
            playButton.setVisibility(View.GONE);
        } catch (Throwable t) {
            log.e(t);
        }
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
            default : {
                break;
            }
        }
    }

    /**
     * bringToFront raises the play button above overlapping siblings, so it stays on top of the
     * image and video views.
     */
    public void clear() {
        photoImage.setImageBitmap(null);
        photoImage.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        contentView.setText("");
        playButton.setVisibility(View.VISIBLE);
        playButton.bringToFront();
    }

    private void displayEmpty() {
        log.d(TAG, "drawing EMPTY");
        timestampText.setText(R.string.mms_press_to_load);
        disableProgressBars();
    }
    /**
     * RETRIEVING is the only state that hides the play button and shows both progress bars.
     */
    private void displayRetrieving() {
        log.d(TAG, "drawing RETRIEVING");
        timestampText.setText(R.string.mms_retrieving);
        playButton.setVisibility(View.GONE);
        miniProgressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }
    private void displayFailed() {
        log.d(TAG, "drawing FAILED");
        timestampText.setText(R.string.mms_failed);
        disableProgressBars();
    }
    /**
     * Leaves the timestamp text as init or an earlier state set it; only the bars are hidden.
     */
    private void displayLoaded() {
        log.d(TAG, "drawing LOADED | SENT ");
        disableProgressBars();
    }

    /**
     * Shows only the mini bar. The large bar and the play button keep their previous visibility.
     */
    private void displaySending() {
        log.d(TAG, "drawing sending");
        timestampText.setText(R.string.mms_sending);
        miniProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by EMPTY, FAILED and LOADED/SENT, so all three leave no progress indicator.
     */
    private void disableProgressBars() {
        miniProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

}
