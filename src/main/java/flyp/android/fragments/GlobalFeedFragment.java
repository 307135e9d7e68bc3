package flyp.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flyp.android.R;
import flyp.android.activities.FlypActivity;
import flyp.android.adapters.GlobalFeedAdapter;
import flyp.android.models.GlobalFeed;
import flyp.android.pojo.persona.Persona;
import flyp.android.receivers.NotificationReceiver;
import flyp.android.receivers.notifications.AbstractNotification;
import flyp.android.receivers.notifications.NotificationType;
import flyp.android.repository.CommRepository;
import flyp.android.util.dialog.AlertDialogUtil;
import flyp.android.util.feature.DNDBannerUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.image.BannerUtil;
import flyp.android.util.view.RefreshManager;
import flyp.android.util.view.interfaces.Refreshable;
import flyp.android.views.fragments.GlobalFeedView;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.comm.DeleteConversationRoutine;
import flyp.android.volley.routines.comm.LoadGlobalFeedRoutine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;

/**
 * Shows the conversation list held in the shared GlobalFeed. Its resync flag decides whether
 * fetchGlobalFeed actually reloads anything.
 */
public class GlobalFeedFragment extends FlypFragment implements Refreshable,
        GlobalFeedView.GlobalFeedViewListener, NotificationReceiver.NotificationListener,
        GlobalFeedAdapter.GlobalFeedListener, LoadGlobalFeedRoutine.LoadFeedListener,
        DeleteConversationRoutine.DeleteConversationListener {

    private static String TAG = "GlobalFeedFragment";

    // attributes
    private CommRepository commRepository;
    private CompositeDisposable disposable;
    private DNDBannerUtil dndBannerUtil;
    private FeedFragmentListener listener;
    private GlobalFeedAdapter adapter;
    private GlobalFeedView view;
    private GlobalFeed globalFeed;

    public GlobalFeedFragment() {
        globalFeed = GlobalFeed.getInstance();
    }

    /////////////////////LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d(TAG, "onCreate");
        this.commRepository = new CommRepository();
        this.disposable = new CompositeDisposable();
        this.dndBannerUtil = DNDBannerUtil.getInstance(getActivity());
        // The hosting activity must implement FeedFragmentListener, or this cast throws.
        listener = (FeedFragmentListener) getActivity();
        // Registered under TAG for both push notifications and app-wide refreshes.
        NotificationReceiver.addListener(TAG, this);
        RefreshManager.getInstance().addListener(TAG, this);
        // setting resync to true will ensure when onCreate first runs
        // global feed will be resynced always
        globalFeed.toggleResync(true);
    }

    @Override
    public void refresh() {
        log.d(TAG, "onRefresh");
        // use handler here to run on UI thread so we can remove progress spinner
        // after fetching global feed is complete and drawModel() gets called
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // turn resync on
                globalFeed.toggleResync(true);
                fetchGlobalFeed();
            }
        }, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.d(TAG, "<onCreateView> called");
        // Inflate the layout for this fragment
        view = (GlobalFeedView) inflater.inflate(R.layout.fragment_global_feed,
                container, false);
        // attach listener (this)
        view.setGlobalFeedViewListener(this);
        // start listening for DND in case user turns on/off
        dndBannerUtil.init(view, TAG);
        // if user is on free trial - they get a banner to upgrade at bottom of screen
        BannerUtil bannerUtil = BannerUtil.getInstance(getActivity());
        Persona trialPersona = personaDAO.getTrialPersona();
        bannerUtil.drawUpgradeBanner(view, trialPersona, AssetManager.getInstance());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.d(TAG, "Feed Fragment resuming");
        statTracker.onViewConversations(TAG);
        // Reattached on every resume, after which the feed is either fetched or redrawn from what
        // is already loaded.
        view.setGlobalFeedViewListener(this);
        // check if need to resync
        if(!fetchGlobalFeed()) {
            drawModel();
            log.d(TAG, "calling activity onFeedFragmentLoaded()");
            listener.onFeedFragmentLoaded();
        }
    }

    /////////REST
    public boolean fetchGlobalFeed() {
        boolean isFetching = false;
        if(globalFeed.isResyncNeeded()) {
            log.d(TAG, "fetchingGlobalFeed");
            // Cleared before the request, so calls arriving while it is in flight (notifications,
            // resume, refresh) start no second fetch.
            globalFeed.toggleResync(false);
            isFetching = true;
            // refresh the adapter unless the refresh spinner is already showing
            if(view != null && !view.isRefreshing() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // load the conversations and redraw on the main thread
            this.disposable.add(this.commRepository
                    .getPersonaConversations()
                    .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    drawModel();
                                    log.d(TAG, "calling activity onFeedFragmentLoaded()");
                                    listener.onFeedFragmentLoaded();
                                }
                            })
                );
        }
        return isFetching;
    }

    /////////VIEW DRAW
    public void drawModel() {
        try {
            GlobalFeed globalFeed = GlobalFeed.getInstance();
            log.d(TAG, "drawModel - size: " + globalFeed.size());
            if(adapter == null) {
                adapter = new GlobalFeedAdapter(
                        ctx,
                        globalFeed,
                        AssetManager.getInstance(),
                        this);
            }
            else {
                // Reuses the same adapter so the view keeps one adapter instance across redraws.
                adapter.replaceAll(globalFeed);
            }
            // view
            view.init(adapter);
            adapter.notifyDataSetChanged();
        } catch(Throwable t) {
            log.e(TAG, t);
        }
        // close spinner
        try {
            if (view != null) {
                view.setRefreshing(false);
            }
        } catch (Throwable t) {
            log.e(TAG, t);
        }
    }

    /**
     * Whenever the user is on the activity and they receive an update
     * this will get called - we will determine if a resync is needed
     * and if so, we will then call drawModel()
     */
    @Override
    public void onNotificationReceived(AbstractNotification notification) {
        log.d(TAG, "notification received");
        // don't need to resync global feed if receive new
        // msg this refreshes the curr viewed conversation
        if(notification.type != NotificationType.MESSAGE) {
            fetchGlobalFeed();
        }
    }

    ///////////LISTENER
    @Override
    public void onConversationSelected(String contactId) {
        listener.onConversationSelected(contactId);
    }

    @Override
    public void onDeleteConversationPressed(String contactId, String personaId) {
        // The outcome is reported to onConversationDeleted or connectionError.
        new DeleteConversationRoutine(
                VolleyBackend.getInstance(), // volley
                contactId,
                personaId,
                commContactDAO,
                commGlobalDAO,
                this).run();
    }

    @Override
    public void onConversationDeleted(int resultcode) {
        // The result code is not checked. Any reported outcome triggers a forced resync.
        this.refresh();
    }

    @Override
    public void onGlobalFeedLoaded() {
        drawModel();
    }

    @Override
    public void connectionError(Call call, String errMsg) {
        AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.showAlert((FlypActivity) getActivity(),
                getString(R.string.server_error),
                getString(R.string.unable_global_feed)
                        + errMsg,
                false);
    }
    ///////////END LISTENER

    /////////////REFERSHABLE
    @Override
    public void onRefreshView() {
        log.d(TAG, "onRefreshView called");
        // Only a visible feed refreshes here. A hidden one still has the shared resync flag, which
        // onResume checks.
        if(isVisible()) {
            refresh();
        }
    }
    ///////////END REFERSHABLE

    //////////CALLBACK TO ACTIVITY
    public interface FeedFragmentListener {
        void onConversationSelected(String contactId);
        void onFeedFragmentLoaded();
    }
}
