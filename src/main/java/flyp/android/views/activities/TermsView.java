/*
 * Shows a terms page in a WebView with agree and disagree buttons, which report true or false to
 * the listener. The button row is hidden when Build.isSolo() is true. setListener must run before
 * any press. setUrl sets up zoom and JavaScript and installs a client that shows the progress bar
 * until the page finishes loading. That client also keeps followed links inside the same WebView.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import flyp.android.R;
import flyp.android.config.Build;

public class TermsView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "TermsView";

    private WebView webView;
    private LinearLayout buttonLayout;
    private Button buttonAgree;
    private Button buttonDisagree;
    private ProgressBar loadingProgress;
    private TermsViewListener listener;

    public TermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TermsViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = (WebView) findViewById(R.id.terms_webview);
        buttonLayout = (LinearLayout) findViewById(R.id.terms_buttonLayout);
        // In solo builds the buttons are gone, so onAgreePressed is never called from this view.
        if (Build.isSolo()) {
            buttonLayout.setVisibility(View.GONE);
        }
        buttonAgree = (Button) findViewById(R.id.terms_buttonAgree);
        buttonDisagree = (Button) findViewById(R.id.terms_buttonDisagree);
        loadingProgress = (ProgressBar) findViewById(R.id.terms_loading_progress);
        buttonAgree.setOnClickListener(this);
        buttonDisagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.terms_buttonAgree:
                listener.onAgreePressed(true);
                break;
            case R.id.terms_buttonDisagree:
                listener.onAgreePressed(false);
                break;
        }
    }

    public void setUrl(String url){
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a new client shows the progress bar right away, in its constructor, before
        // loadUrl starts.
        webView.setWebViewClient(new AppWebViewClients(loadingProgress));
        webView.loadUrl(url);
    }

    private class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden when a page finishes, so a followed link's page hides the bar again but does
            // not show it first.
            progressBar.setVisibility(View.GONE);
        }
    }

    public interface TermsViewListener {
        void onAgreePressed(boolean accepted);
    }
}
