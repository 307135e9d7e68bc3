package flyp.android.views.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import flyp.android.R;
import flyp.android.adapters.NavDrawerAdapter;
import flyp.android.logging.Log;

/**
 * Drawer content: the persona list, an add-number button and the settings and help entries. The
 * upgrade banner inside is drawn by BannerUtil. Button taps go to the listener given to init.
 */
public class NavigationDrawerView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = NavigationDrawerView.class.getSimpleName();

    private ListView personaList;
    private Button addNumber;
    private Button settings;
    private Button help;

    private Context ctx;
    private Log log;
    private NavigationDrawerViewListener listener;

    public interface NavigationDrawerViewListener {
        void clickedSettings();
        void clickedHelp();
        void clickedPurchase();
    }

    public NavigationDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        personaList = findViewById(R.id.nav_persona_list);
        addNumber = findViewById(R.id.nav_add_number);
        settings = findViewById(R.id.nav_settings);
        help = findViewById(R.id.nav_help);

        addNumber.setOnClickListener(this);
        settings.setOnClickListener(this);
        help.setOnClickListener(this);
    }

    /**
     * The add button takes the colour of the next persona and shows only when addVisible is true.
     */
    public void init(Context context, NavigationDrawerViewListener listener, int addColor, boolean addVisible) {
        this.ctx = context;
        this.listener = listener;

        Drawable background = addNumber.getBackground();
        if (background instanceof GradientDrawable) {
            // mutate so the shared drawable of other buttons keeps its colour
            ((GradientDrawable) background.mutate()).setColor(addColor);
        } else {
            addNumber.setBackgroundColor(addColor);
        }
        addNumber.setVisibility(addVisible ? VISIBLE : GONE);
    }

    public void setAdapter(NavDrawerAdapter adapter) {
        personaList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Taps before init find no listener and are ignored.
        if (listener == null) {
            log.d(TAG, "no listener yet");
            return;
        }

        switch (v.getId()) {
            case R.id.nav_add_number:
                listener.clickedPurchase();
                break;
            case R.id.nav_settings:
                listener.clickedSettings();
                break;
            case R.id.nav_help:
                listener.clickedHelp();
                break;
        }
    }
}
