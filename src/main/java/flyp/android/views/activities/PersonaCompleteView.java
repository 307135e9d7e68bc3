/*
 * A confirmation screen that shows a number in a given color and has one Next button. The logo is
 * chosen at inflation by Build.isSolo(). init supplies the number, color and listener.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.config.Build;

public class PersonaCompleteView extends LinearLayout implements View.OnClickListener{

    private PersonaCompleteListener listener;
    private TextView tNumber;
    private ImageView iLogo;
    private Button bNext;

    private static final String TAG = PersonaCompleteView.class.getSimpleName();

    public interface PersonaCompleteListener{
        void onNextPressed();
    }

    public PersonaCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    /**
     * The logo is set here rather than in init, so it depends only on the build flag and not on
     * the data.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iLogo = findViewById(R.id.pc_logo);
        tNumber = findViewById(R.id.pc_mdnText);
        bNext = findViewById(R.id.pc_next);
        bNext.setOnClickListener(this);

        if(Build.isSolo()){
            iLogo.setImageResource(R.drawable.solo_logo_pc);
        } else {
            iLogo.setImageResource(R.drawable.ob_6);
        }
    }

    /**
     * The color applies to both the number and the Next button text. Call after inflation.
     */
    public void init(String number, int color, PersonaCompleteListener listener){
        this.listener = listener;

        tNumber.setText(number);
        tNumber.setTextColor(color);
        bNext.setTextColor(color);
    }

    /**
     * Only bNext registers this handler, so every click means Next.
     */
    @Override
    public void onClick(View v) {
        listener.onNextPressed();
    }
}
