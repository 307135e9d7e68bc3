/*
 * Shows one plan's details and forwards the purchase button press. onFinishInflate binds the views
 * and hides the three images and the powered-by text. Each image appears only when its bitmap
 * setter runs, and setLogoBitmap also shows the powered-by text. init fills the description,
 * limits, price and terms text from the SystemPlan and sets the listener, so it must come before
 * any button press.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.purchase.SystemPlan;

import java.text.NumberFormat;

/**
 * Custom view for the plan details screen
 */
public class SystemPlanDetailsView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "SystemPlanDetailsView";

    private Log log;
    private SystemPlanDetailsViewListener listener;
    private ImageView iKddi;
    private ImageView iFlag;
    private ImageView iLogo;
    private TextView tDescription;
    private TextView tLimits;
    private TextView tPrice;
    private TextView tTos;
    private TextView tPoweredBy;
    private Button button;

    public SystemPlanDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        log = Log.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        iKddi = (ImageView) findViewById(R.id.systemplan_details_kddi);
        iFlag = (ImageView) findViewById(R.id.systemplan_details_flag);
        iLogo = (ImageView) findViewById(R.id.systemplan_details_logo);
        tPoweredBy = (TextView) findViewById(R.id.systemplan_details_poweredBy);

        /* hide images until their bitmaps are set */
        iKddi.setVisibility(GONE);
        tPoweredBy.setVisibility(GONE);
        iFlag.setVisibility(GONE);
        iLogo.setVisibility(GONE);

        tDescription = (TextView) findViewById(R.id.systemplan_details_description);
        tLimits = (TextView) findViewById(R.id.systemplan_details_limits);
        tPrice = (TextView) findViewById(R.id.systemplan_details_price);
        tTos = (TextView) findViewById(R.id.systemplan_details_tos);
        button = (Button) findViewById(R.id.systemplan_details_button);

        button.setOnClickListener(this);
    }

    /**
     * NOTE! Must call this method after instantiating a new view.
     */
    public void init(SystemPlan systemPlan, final int phoneColor, boolean lowBalance, SystemPlanDetailsViewListener listener) {
        this.listener = listener;

        button.setBackgroundColor(phoneColor);

        /* fill in system plan info */
        tDescription.setText(systemPlan.getDescription());
        // An unlimited flag replaces the count with "Unlimited ". With unlimited minutes and 100
        // SMS, this gives "Unlimited  minutes | 100 SMS", with a double space.
        String limits =
                (systemPlan.isUnlimitedMinutes() ? "Unlimited " : systemPlan.getMinutes()) + " minutes | "
                        + (systemPlan.isUnlimitedSms() ? "Unlimited " : systemPlan.getSms()) + " SMS";
        tLimits.setText(limits);

        // getAmount must hold a numeric string, since Double.parseDouble throws otherwise. The
        // currency format follows the device's default locale, so "9.99" becomes "$9.99" under a
        // US locale.
        double priceDouble = Double.parseDouble(systemPlan.getAmount());
        String price = NumberFormat.getCurrencyInstance().format(priceDouble);
        tPrice.setText("\nFor just " + price + ", you get " + systemPlan.getDuration() + " days of:");
        // BufferType.SPANNABLE keeps the colored span that Html.fromHtml produces for the link
        // text.
        tTos.setText(Html.fromHtml("By continuing, you accept our <font color='#45c3fa'>Terms and Conditions</font>."), TextView.BufferType.SPANNABLE);
        // A low balance only changes the button label; the click still reaches the same
        // onPurchasePressed.
        if (lowBalance) {
            button.setText(R.string.recharge_plan);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.systemplan_details_button:
                listener.onPurchasePressed();
                break;
        }
    }

    public void setFlagBitmap(Bitmap bitmap) {
        iFlag.setImageBitmap(bitmap);
        iFlag.setVisibility(View.VISIBLE);
    }

    public void setLogoBitmap(Bitmap bitmap) {
        iLogo.setImageBitmap(bitmap);
        iLogo.setVisibility(View.VISIBLE);
        // The powered-by text is shown only together with the logo.
        tPoweredBy.setVisibility(VISIBLE);
    }

    public void setKddiBitmap(Bitmap bitmap) {
        // Calls getWidth on the bitmap, so a null bitmap fails here.
        log.d(TAG, "bitmap size: x: " + bitmap.getWidth() + " y: " + bitmap.getHeight());
        iKddi.setImageBitmap(bitmap);
        iKddi.setVisibility(View.VISIBLE);
    }

    public interface SystemPlanDetailsViewListener {
        void onPurchasePressed();
    }
}
