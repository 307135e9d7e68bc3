/*
 * Shows the general app settings screen: nine tappable rows, a version line and a vertical list of
 * personas. After inflation it finds the rows, points each at this view's onClick, writes the
 * version text and gives the list a vertical LinearLayoutManager. init supplies the
 * SoloPersonaSettingsAdapter that fills the list and the SoloSettingsListener that onClick
 * forwards each tap to, chosen by view id. init needs the RecyclerView found during inflation, so
 * it must be called afterwards.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.adapters.SoloPersonaSettingsAdapter;
import flyp.android.util.text.TextUtil;

public class SoloSettingsView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "SoloSettingsView";

    /**
     * Kept from the constructor so onFinishInflate can build the list's layout manager.
     */
    private Context ctx;
    private RecyclerView recyclerView;
    /**
     * Set by init, and every onClick branch calls it, so taps before init have no target.
     */
    private SoloSettingsListener listener;

    public SoloSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    @Override
    protected void onFinishInflate() {
        // Children are reachable through findViewById only once inflation is finished.
        super.onFinishInflate();

        TableRow about = (TableRow) findViewById(R.id.solo_settings_about);
        TableRow faq = (TableRow) findViewById(R.id.solo_settings_faq);
        TableRow terms = (TableRow) findViewById(R.id.solo_settings_terms);
        TableRow rate = (TableRow) findViewById(R.id.solo_settings_rate);
        TableRow share = (TableRow) findViewById(R.id.solo_settings_share);
        TableRow report = (TableRow) findViewById(R.id.solo_settings_report);
        TableRow clear = (TableRow) findViewById(R.id.solo_settings_clear);
        TableRow email = (TableRow) findViewById(R.id.solo_settings_email);
        TableRow refresh = (TableRow) findViewById(R.id.solo_settings_refresh);

        TextView version = (TextView) findViewById(R.id.solo_settings_version);

        String appName = "flyp";
        // Capitalises only the first letter, so "flyp" becomes "Flyp" and the label reads "Flyp
        // Version" followed by the fixed number and whatever TextUtil.getBuildText adds.
        String s = appName.substring(0,1).toUpperCase() + appName.substring(1);
        version.setText(s + " Version 2.5.6.66" + TextUtil.getBuildText());

        // Every row shares this view as its listener; onClick dispatches on the row's id.
        about.setOnClickListener(this);
        faq.setOnClickListener(this);
        terms.setOnClickListener(this);
        rate.setOnClickListener(this);
        share.setOnClickListener(this);
        report.setOnClickListener(this);
        clear.setOnClickListener(this);
        email.setOnClickListener(this);
        refresh.setOnClickListener(this);

        // The layout manager is set here but the adapter only in init, so the list stays empty
        // until init runs.
        recyclerView = (RecyclerView) findViewById(R.id.solo_settings_persona_list);
        LinearLayoutManager llm = new LinearLayoutManager(ctx);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    public void init(SoloPersonaSettingsAdapter adapter, SoloSettingsListener listener){
        this.listener = listener;

        // The adapter is attached as given; this view does not keep a reference to it.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // One callback per row id; an id with no matching case is ignored.
        switch (view.getId()){
            case R.id.solo_settings_about:
                listener.onAboutPressed();
                break;
            case R.id.solo_settings_faq:
                listener.onFaqPressed();
                break;
            case R.id.solo_settings_terms:
                listener.onTermsPressed();
                break;
            case R.id.solo_settings_rate:
                listener.onRatePressed();
                break;
            case R.id.solo_settings_email:
                listener.onEmailPressed();
                break;
            case R.id.solo_settings_report:
                listener.onReportPressed();
                break;
            case R.id.solo_settings_share:
                listener.onSharePressed();
                break;
            case R.id.solo_settings_clear:
                listener.onClearPressed();
                break;
            case R.id.solo_settings_refresh:
                listener.onRefreshPressed();
                break;
        }
    }

    /**
     * Has one callback for each of the nine rows wired in onFinishInflate.
     */
    public interface SoloSettingsListener {
        void onAboutPressed();
        void onTermsPressed();
        void onFaqPressed();
        void onRatePressed();
        void onEmailPressed();
        void onReportPressed();
        void onSharePressed();
        void onClearPressed();
        void onRefreshPressed();
    }
}
