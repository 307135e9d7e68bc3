/*
 * A media viewer that shows one child at a time: text, image, video or GIF. Each setter makes its
 * own view visible and hides the other three, so the last setter called decides what shows.
 * setVideo attaches a new controller, loads the URI and shows the controls for five seconds once
 * playback is prepared. The views bound in onFinishInflate must exist before any setter runs.
 */
package flyp.android.views.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.views.components.GIFView;

public class MmsView extends RelativeLayout{

    private static final String TAG = MmsView.class.getSimpleName();

    private TextView textView;
    private ImageView imageView;
    private VideoView videoView;
    private GIFView gifView;
    private Context ctx;

    private Log log;

    public MmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = findViewById(R.id.mms_viewer_text);
        imageView = findViewById(R.id.mms_viewer_image);
        videoView = findViewById(R.id.mms_viewer_video);
        gifView = findViewById(R.id.mms_viewer_gifview);

    }

    /**
     * The GIF is loaded from the path before its view is shown.
     */
    public void setGIFView(String path) {
        gifView.init(path);
        gifView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        videoView.setVisibility(GONE);
        textView.setVisibility(GONE);
        log.d(TAG, "gif set");
    }

    public void setBitmap(Bitmap bitmap) {
        gifView.setVisibility(GONE);
        videoView.setVisibility(GONE);
        textView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);

        imageView.setImageBitmap(bitmap);
        log.d(TAG, "image set");
    }

    public void setVideo(Uri videoUri) {

        gifView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        textView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);

        // A new controller is created on each call; it is final so the prepared callback can show
        // it.
        final MediaController mc = new MediaController(ctx);

        videoView.setMediaController(mc);
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Shows the controls for 5000 ms, or five seconds, once the video is ready.
                mc.show(5000);
            }
        });

        try {
            // Starts the position at 100 ms instead of 0. Any failure is logged and the video
            // stays loaded.
            videoView.seekTo(100);
        } catch (Throwable e) {
            log.e(e);
        }
        log.d(TAG, "video set");
    }

    public void setTextContent(String text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        gifView.setVisibility(GONE);
    }

    public void clearBitmap() {
        log.d(TAG, "bitmap cleared");
        // Resource id 0 removes the current drawable; which child is visible does not change.
        imageView.setImageResource(0);
    }

}
