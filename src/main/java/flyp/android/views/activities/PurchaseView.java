/*
 * A purchase screen with an optional header for the number, a title, and monthly and yearly plan
 * cards. The host calls init first, and init hides both cards. It then calls enableMonthlyCard or
 * enableYearlyCard for each plan it can offer, which shows that card with its price and makes it
 * clickable. Card taps go to PurchaseViewListener.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import flyp.android.R;

public class PurchaseView extends LinearLayout implements View.OnClickListener {

    private PurchaseViewListener listener;

    private TextView personaName, personaNumber, personaExpiry;
    private Button personaBadge;
    private TextView purchaseTitle;
    private TextView yearlyText, yearlyPrice, monthlyText, monthlyPrice;
    private CardView monthlyCard, yearlyCard;

    private RelativeLayout purchasePersonaLayout;

    public interface PurchaseViewListener {
        void onMonthlyPressed();
        void onYearlyPressed();
    }

    public void setPurchaseViewListener(PurchaseViewListener l){
        listener = l;
    }

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        purchasePersonaLayout = findViewById(R.id.purchase_persona_layout);
        personaBadge = findViewById(R.id.purchase_personaBadge);
        personaName = findViewById(R.id.purchase_personaName);
        personaNumber = findViewById(R.id.purchase_personaNumber);
        personaExpiry = findViewById(R.id.purchase_personaExpiry);

        purchaseTitle = findViewById(R.id.purchase_purchaseTitle);

        monthlyCard = findViewById(R.id.purchase_monthlyCard);
        monthlyText = findViewById(R.id.purchase_monthlyText);
        monthlyPrice = findViewById(R.id.purchase_monthlyPrice);

        yearlyCard = findViewById(R.id.purchase_yearlyCard);
        yearlyText = findViewById(R.id.purchase_yearlyText);
        yearlyPrice = findViewById(R.id.purchase_yearlyPrice);
    }

    /**
     * The header layout is hidden when isExpiry is false and left as-is otherwise. Both cards are
     * hidden unconditionally, so calling init after enable*Card would hide cards that were already
     * enabled.
     */
    public void init(int color, boolean isExpiry){

        if(!isExpiry){
            purchasePersonaLayout.setVisibility(GONE);
        }
        purchaseTitle.setTextColor(color);

        monthlyText.setTextColor(color);
        monthlyPrice.setTextColor(color);

        yearlyText.setTextColor(color);
        yearlyPrice.setTextColor(color);

        monthlyCard.setVisibility(GONE);
        yearlyCard.setVisibility(GONE);
    }

    /**
     * Fills the header that init leaves visible when isExpiry is true. The color tints both the
     * header background and the badge text.
     */
    public void initPersonaLayout(int color, String mask, String pName, String pNumber, String pExpiry) {
        purchasePersonaLayout.setBackgroundColor(color);

        personaBadge.setTextColor(color);
        personaBadge.setText(mask);

        personaName.setText(pName);
        personaNumber.setText(pNumber);
        personaExpiry.setText(pExpiry);
    }

    /**
     * Shows the card, sets the price text as given, and registers the click handler only now, so a
     * card that is never enabled cannot fire onMonthlyPressed.
     */
    public void enableMonthlyCard(String monthlyStr) {
        monthlyCard.setVisibility(VISIBLE);
        monthlyPrice.setText(monthlyStr);
        monthlyCard.setOnClickListener(this);
    }

    /**
     * Works like enableMonthlyCard for the yearly plan.
     */
    public void enableYearlyCard(String yearlyStr) {
        yearlyCard.setVisibility(VISIBLE);
        yearlyPrice.setText(yearlyStr);
        yearlyCard.setOnClickListener(this);
    }

    /**
     * Routes by card id. setPurchaseViewListener must have been called before any card is enabled
     * and tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.purchase_monthlyCard:
                listener.onMonthlyPressed();
                break;
            case R.id.purchase_yearlyCard:
                listener.onYearlyPressed();
                break;
        }
    }
}
