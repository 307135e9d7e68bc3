/*
 * The app settings screen. It shows the account number and version, a list of numbers backed by an
 * adapter, and seven action rows. onFinishInflate binds the rows and makes this view their click
 * handler. init supplies the text and listener, and setPersonaAdapter fills the list. Each row tap
 * is forwarded to the matching SettingsViewListener method.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import flyp.android.R;
import flyp.android.adapters.PersonaSettingsAdapter;
import flyp.android.util.mms.DisplayMetrics;

public class SettingsView extends LinearLayout implements View.OnClickListener {

    private TextView mdnText, versionText;
    private SettingsViewListener listener;

    private TableRow about, help, terms, share, report, rate, refresh;

    private static final String TAG = SettingsView.class.getSimpleName();

    private ListView listView;

    public interface SettingsViewListener{
        void onAbout();
        void onHelp();
        void onTerms();
        void onShareApp();
        void onReportApp();
        void onRateApp();
        void onRefresh();
    }

    public SettingsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        mdnText = findViewById(R.id.accountText);
        versionText = findViewById(R.id.versionText);

        about = findViewById(R.id.settings_row_about);
        help = findViewById(R.id.settings_row_help);
        terms = findViewById(R.id.settings_row_terms);
        share = findViewById(R.id.settings_row_share);
        report = findViewById(R.id.settings_row_report);
        rate = findViewById(R.id.settings_row_rate);
        refresh = findViewById(R.id.settings_row_refresh);

        listView = findViewById(R.id.settingsListView);

        about.setOnClickListener(this);
        help.setOnClickListener(this);
        terms.setOnClickListener(this);
        share.setOnClickListener(this);
        report.setOnClickListener(this);
        rate.setOnClickListener(this);
        refresh.setOnClickListener(this);


    }

    /**
     * Must run before any row is tapped, because onClick calls the listener without a null check.
     */
    public void init(String number, String version, SettingsViewListener listener){
        this.listener = listener;
        mdnText.setText(number);
        versionText.setText(version);
    }

    /**
     * After the adapter is attached, the same ListView is passed to
     * DisplayMetrics.setListViewHeightBasedOnChildren. Call again whenever the adapter is
     * replaced.
     */
    public void setPersonaAdapter(PersonaSettingsAdapter adapter){
        listView.setAdapter(adapter);
        DisplayMetrics.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * There is one case per action row, mapping it by id to its callback. Unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settings_row_about:
                listener.onAbout();
                break;
            case R.id.settings_row_help:
                listener.onHelp();
                break;
            case R.id.settings_row_terms:
                listener.onTerms();
                break;
            case R.id.settings_row_share:
                listener.onShareApp();
                break;
            case R.id.settings_row_report:
                listener.onReportApp();
                break;
            case R.id.settings_row_rate:
                listener.onRateApp();
                break;
            case R.id.settings_row_refresh:
                listener.onRefresh();
                break;

        }
    }
}
