/*
 * Displays a conversation feed for one contact: a RecyclerView stacked from the bottom, filled
 * through a ContactFeedAdapter supplied from outside, plus a message box with send, call and more
 * buttons, a blocked notice and swipe-to-refresh. onFinishInflate binds the views. init then
 * applies the colour, layout manager and animator and stores the ContactFeedViewListener, and
 * setAdapter must run before items are added. Send and call presses go to that listener, and the
 * more button's popup items go to a separately set PopupMenuListener. Audio playback is tracked
 * for one row at a time: loadAudio, startPlayingAudio and stopAudio switch that row's widgets and
 * start or stop a SeekBarThread that reads the shared state through getAudioState.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import flyp.android.R;
import flyp.android.adapters.ContactFeedAdapter;
import flyp.android.adapters.holders.AudioHolder;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.audio.AudioState;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.StyleUtil;
import flyp.android.views.components.MySwipeRefreshLayout;
import flyp.android.views.components.SeekBarThread;

import java.util.List;

public class ContactFeedView extends LinearLayout
        implements View.OnClickListener, SeekBarThread.AudioStateRetriever, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Duration in milliseconds of the feed's add and remove animations.
     */
    private static final int ANIMATOR_LENGTH = 500;
    private static final String TAG = "ContactFeedView";
    private Log log;
    private Context ctx;
    private Resources resources;
    private TableRow row_text;
    private RecyclerView lFeed;
    private EditText tMessage;
    private ContactFeedAdapter adapter;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private ImageButton bSend, bCall, bMore;
    private TextView tBlockedText;
    private ContactFeedViewListener listener;
    /**
     * The seek bar thread currently running, or null before the first playback.
     */
    private SeekBarThread threadSeekBar;
    /**
     * Shared playback state; it starts STOPPED and is read by the seek bar thread through
     * getAudioState.
     */
    private AudioState state = AudioState.STOPPED;
    /**
     * The audio row currently loaded; it stays null until loadAudio runs, and stopAudio does
     * nothing while it is null.
     */
    private AudioHolder audioView;
    private StyleUtil styleUtil;
    private AssetManager assetManager;
    private PopupMenuListener popupListener;

    public ContactFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.log = Log.getInstance();
        this.ctx = context;
        this.resources = context.getResources();
        this.styleUtil = StyleUtil.getInstance(resources);
        this.assetManager = AssetManager.getInstance();
    }

    public AudioHolder getAudioView() {
        return audioView;
    }

    public void setPopupMenuListener(PopupMenuListener listener) {
        this.popupListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        swipeRefreshLayout = findViewById(R.id.cf_swipeRefreshLayout);

        tBlockedText = findViewById(R.id.cl_feed_blocked_txt);
        lFeed = findViewById(R.id.cf_feed);
        row_text = findViewById(R.id.cf_footer_row_text);
        bCall = findViewById(R.id.cf_button_call);
        bMore = findViewById(R.id.cf_button_more);
        tMessage = findViewById(R.id.cf_message_text);
        bSend = findViewById(R.id.cf_button_send);

        // Passes the feed list to the custom refresh layout before the refresh listener and
        // colours are attached.
        swipeRefreshLayout.setlFeed(lFeed);

        bCall.setOnClickListener(this);
        bSend.setOnClickListener(this);
        bMore.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.flyp_blue, R.color.flyp_purple, R.color.flyp_red, R.color.flyp_orange);
    }

    /**
     * Must follow onFinishInflate. The message row and the three buttons need GradientDrawable
     * backgrounds or the casts throw; each button is set to the given colour after its
     * AssetManager call.
     */
    public void init(int color, ContactFeedViewListener listener) {
        log.d(TAG, "init with color: " + color);
        this.listener = listener;
        GradientDrawable bEdit = (GradientDrawable) row_text.getBackground();
        GradientDrawable bSend = (GradientDrawable) this.bSend.getBackground();
        GradientDrawable bCall = (GradientDrawable) this.bCall.getBackground();
        GradientDrawable bMore = (GradientDrawable) this.bMore.getBackground();
        assetManager.getSecondaryColorDrawable(bEdit, color, false);
        assetManager.getSecondaryColorDrawable(bCall, color, true);
        assetManager.getSecondaryColorDrawable(bMore, color, true);
        bSend.setColor(color);
        bCall.setColor(color);
        bMore.setColor(color);
        styleUtil.setCursorColor(tMessage, color);

        LinearLayoutManager llMgr = new LinearLayoutManager(ctx);
        llMgr.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short feed pinned to the bottom, next to the message box.
        llMgr.setStackFromEnd(true);
        lFeed.setLayoutManager(llMgr);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(ANIMATOR_LENGTH);
        animator.setRemoveDuration(ANIMATOR_LENGTH);
        lFeed.setItemAnimator(animator);
    }

    public void showBlocked(boolean isBlocked) {
        if (isBlocked) {
            tBlockedText.setText(R.string.contact_blocked);
            tBlockedText.setVisibility(VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the hidden notice takes no space in the layout.
            tBlockedText.setVisibility(GONE);
        }
    }

    public void setAdapter(ContactFeedAdapter adapter) {
        this.adapter = adapter;
        lFeed.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cf_button_send:
                listener.sendPressed();
                break;
            case R.id.cf_button_call:
                listener.callPressed();
                break;
            case R.id.cf_button_more:
                log.d(TAG, "more selected");
                // A fresh popup menu is built on every tap of the more button.
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.inflate(R.menu.contact_feed_more);
                popup.setOnMenuItemClickListener(new PopupListener());
                popup.show();
                break;
        }
    }

    public String getMessageText() {
        return String.valueOf(tMessage.getText());
    }

    public void clearTextMessage() {
        tMessage.setText("");
    }

    public void add(Communication comm) {
        adapter.addItem(comm);
        // Scrolls to the last position so a newly added message is visible; adapter must already
        // be set via setAdapter.
        lFeed.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void addItems(List<Communication> comms) {
        adapter.addItems(comms);
        lFeed.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void updateItem(Communication c) {
        adapter.updateItem(c);
    }

    public void loadAudio(AudioHolder audioHolder) {
        // Any running seek bar thread is stopped first, so only one thread ever advances a seek
        // bar. The state is set to PLAYING while the row still shows the loading text.
        stopIncrementingSeekbar();
        audioView = audioHolder;
        state = AudioState.PLAYING;

        audioView.seekBar.setVisibility(VISIBLE);
        audioView.messageText.setVisibility(GONE);
        audioView.instructions.setText(resources.getString(R.string.loading));
    }

    /**
     * Resets the loaded row to its idle look: progress 0, seek bar hidden, message text and play
     * icon back. The row reference is kept for later calls.
     */
    public void stopAudio() {
        if (audioView != null) {
            log.d(TAG, "stopping audio");
            stopIncrementingSeekbar();
            state = AudioState.STOPPED;

            audioView.seekBar.setProgress(0);
            audioView.seekBar.setVisibility(View.GONE);
            audioView.messageText.setVisibility(View.VISIBLE);
            audioView.instructions.setVisibility(View.VISIBLE);
            audioView.inbound.setImageResource(R.drawable.ic_audio_play);
            audioView.instructions.setText(resources.getString(R.string.press_to_listen));
        }
    }

    /**
     * Requires a prior loadAudio, because audioView is used directly. The old thread is stopped
     * before a new one is started on the loaded row's seek bar, with this view as its state
     * source.
     */
    public void startPlayingAudio() {
        audioView.inbound.setImageResource(R.drawable.ic_audio_pause);
        audioView.instructions.setText(resources.getString(R.string.press_to_stop));
        stopIncrementingSeekbar();
        threadSeekBar = null;
        threadSeekBar = new SeekBarThread(getSeekBar(), this);
        threadSeekBar.start();
    }

    private void stopIncrementingSeekbar() {
        if (threadSeekBar != null)
            threadSeekBar.stopThread();
    }

    @Override
    public AudioState getAudioState() {
        return state;
    }

    public void setState(AudioState state) {
        this.state = state;
    }

    /**
     * Returns null when no audio row has been loaded.
     */
    public SeekBar getSeekBar() {
        return audioView != null ? audioView.getSeekBar() : null;
    }

    /**
     * Failures from the refresh layout are logged, not thrown, so callers can toggle the indicator
     * freely.
     */
    public void setRefreshing(boolean r) {
        try {
            swipeRefreshLayout.setRefreshing(r);
        } catch (Throwable t) {
            log.e(t);
        }
    }

    @Override
    public void onRefresh() {
        try {
            swipeRefreshLayout.setRefreshing(false);
        } catch (Throwable t) {
            log.e(t);
        }
    }

    /**
     * Routes each popup item to popupListener, which must be set before the menu is used; it
     * returns false for every item.
     */
    private class PopupListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_contact_feed_camera:
                    popupListener.onCameraPressed();
                    break;

                case R.id.menu_contact_feed_microphone:
                    popupListener.onMicrophonePressed();
                    break;
                case R.id.menu_contact_feed_attach_image:
                    popupListener.onAttachImagePressed();
                    break;
            }

            return false;
        }
    }

    /**
     * Callbacks for the feed's buttons and for audio and MMS items.
     */
    public interface ContactFeedViewListener {

        void sendPressed();

        void callPressed();

        void audioPressed(AudioHolder holder, Communication c);

        void audioPressed(AudioHolder holder, Mms mms);

        void viewMms(Mms mms);

        void loadMmsPressed(Communication c);
    }

    /**
     * Receives the camera, microphone and attach-image choices from the more menu.
     */
    public interface PopupMenuListener {

        void onCameraPressed();

        void onMicrophonePressed();

        void onAttachImagePressed();
    }
}
