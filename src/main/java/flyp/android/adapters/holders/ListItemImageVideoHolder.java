/*
 * Shows one attachment inside a list item as an image, a text block or a video. Each setter shows
 * its own view and hides the other three, so the last setter called decides what the row shows.
 * The root is sized by swapping between two layout param objects built once in the constructor: a
 * fixed square for image and video, and a fixed width with wrapped height for text. setVideo
 * builds a new MediaController on each call and anchors it to the root.
 */
package flyp.android.adapters.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.logging.Log;

/**
 * Hold onto the list item views, id's etc, for recycler view
 */
public class ListItemImageVideoHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "ListItemImageVideoHolder";
    private Context ctx;
    private Log log;
    public RelativeLayout root;
    private TextView contentView;
    private ImageView photoImage;
    private VideoView videoView;
    private ImageButton playButton;
    private LayoutParams defaultWrapParams;
    private LayoutParams textWrapParams;
    private MediaController mediaController;

    public ListItemImageVideoHolder(Context ctx, View view) {
        super(view);
        this.ctx = ctx;
        this.log = Log.getInstance();
        root = (RelativeLayout) view.findViewById(R.id.licf_mms_root);
        photoImage = (ImageView) view.findViewById(R.id.licf_mms_image);
        playButton = (ImageButton) view.findViewById(R.id.licf_mms_button);
        contentView = (TextView) view.findViewById(R.id.licf_mms_text);
        videoView = (VideoView) view.findViewById(R.id.licf_mms_video);
        // Converts 200 dp to pixels, adding 0.5 before truncating to round; at density 2.0 that is
        // 400.5, stored as 400.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        int pixels = (int) (200 * scale + 0.5f);
        // Both param objects are reused by every setter call rather than rebuilt per bind.
        defaultWrapParams = new LayoutParams(pixels, pixels);
        textWrapParams = new LayoutParams(pixels, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each setter swaps the root layout params. This one hides contentView.
     */
    public void setImage(Bitmap bitmap) {
        log.d(TAG, "setting image");
        root.setLayoutParams(defaultWrapParams);
        photoImage.setImageBitmap(bitmap);
        photoImage.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
    }

    public void setTextContent(String text) {
        log.d(TAG, "setting content");
        root.setLayoutParams(textWrapParams);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(text);
        playButton.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        photoImage.setVisibility(View.GONE);
    }

    public void setVideo(Uri data) {
        log.d(TAG, "setting video");
        // Uses the same square size as images, so a video keeps its 200 dp box.
        root.setLayoutParams(defaultWrapParams);
        videoView.setVisibility(View.VISIBLE);
        mediaController =  new MediaController(ctx);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(data);
        videoView.requestFocus();
        // Once the video is prepared, the controls appear for 2000 ms and then hide.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaController.show(2000);
            }
        });
        // Pausing and then seeking to 100 ms leaves the video stopped, 100 ms in. Any error from
        // the seek is logged and does not stop the rest of the setup.
        videoView.pause();
        try {
            videoView.seekTo(100);
        } catch (Throwable t) {
            log.e(t);
        }
        // The controller positions itself over root, so it appears over this item.
        mediaController.setAnchorView(root);
        playButton.setVisibility(View.GONE);
        photoImage.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }
}
