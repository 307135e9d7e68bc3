/*
 * Lets the user choose a phone number by area code. Typing three characters, or pressing Done,
 * asks the host for numbers; populateList shows them, and tapping one reports it. The view has two
 * states. In the entry state, set by resetView, the field is empty, the select button and the "or"
 * divider are shown, the list is hidden and the keyboard is open. In the results state, set by
 * populateList, the list and the delete button are shown and the divider and select button are
 * hidden. setup must run after inflation to apply the colour and enter the entry state, and the
 * delete button returns the view to that state.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.adapters.NumberAdapter;
import flyp.android.pojo.Duo;
import flyp.android.util.feature.KeyboardUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.StyleUtil;

import java.util.ArrayList;

public class NumberSelectorView extends RelativeLayout {
    private Context ctx;
    private Resources resources;
    private StyleUtil styleUtil;
    private ViewListener listener;

    private TextView tInstructions, tOr, tAvailableNumbers;
    private EditText eAreaCode;
    private View vOrLeft, vOrRight;
    private Button bSelectNumber;
    private ImageButton bDeleteAreaCode;
    private ListView lNumberList;

    private NumberAdapter<String> adapter;
    private int color;

    public interface ViewListener {
        void onAreaCodeEntered(String areaCode);
        void onNumberSelected(Duo<String, String> viewNum);
    }


    public NumberSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        resources = ctx.getResources();
        styleUtil = StyleUtil.getInstance(resources);
        // The hosting context must implement ViewListener, or this cast throws ClassCastException
        // when the view is constructed.
        listener = (ViewListener) context; 
    }

    public void setAreaCode(String areaCode) {
        // Setting a three-character code here fires the watcher, which requests numbers just as
        // typing would.
        eAreaCode.setText(areaCode);
        bSelectNumber.setVisibility(View.GONE);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tInstructions = findViewById(R.id.ns_instructions);
        tOr = findViewById(R.id.ns_or);
        tAvailableNumbers = findViewById(R.id.ns_availableNumbersNear);
        eAreaCode = findViewById(R.id.ns_areacode);
        vOrLeft = findViewById(R.id.ns_or_left);
        vOrRight = findViewById(R.id.ns_or_right);
        bSelectNumber = findViewById(R.id.ns_button_selectNumber);
        bDeleteAreaCode = findViewById(R.id.ns_button_deleteAreaCode);
        lNumberList = findViewById(R.id.ns_numberList);

        setupClickListeners();
    }

    public void setup(int color) {
        this.color = color;

        styleUtil.stylizeEditText(eAreaCode, color);

        bSelectNumber.setBackgroundColor(color);

        resetView();
    }

    public void populateList(ArrayList<Duo<String, String>> numberList) {
        // The colour stored by setup is passed to each new adapter, and each call replaces the
        // previous adapter.
        adapter = new NumberAdapter<>(ctx, R.layout.list_item_number, numberList, color);
        lNumberList.setAdapter(adapter);
        lNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {
                listener.onNumberSelected(adapter.getItem(position));
            }
        });
        lNumberList.setVisibility(VISIBLE);

        bDeleteAreaCode.setVisibility(VISIBLE);
        tOr.setVisibility(INVISIBLE);
        vOrRight.setVisibility(INVISIBLE);
        vOrLeft.setVisibility(INVISIBLE);
        bSelectNumber.setVisibility(INVISIBLE);

        // If no listed number holds the typed area code, the view says that code is out and labels
        // the list as numbers nearby; otherwise it says the numbers are in that code.
        if (!isAreaCodeAvailable(numberList)) {
            tInstructions.setText(resources.getString(R.string.we_are_currently_out) + eAreaCode.getText().toString() + resources.getString(R.string.area_code));
            tAvailableNumbers.setVisibility(VISIBLE);
            tAvailableNumbers.setText(resources.getText(R.string.available_numbers_near) + eAreaCode.getText().toString());
        } else {
            tInstructions.setText(resources.getString(R.string.available_numbers_in) + eAreaCode.getText().toString() + resources.getString(R.string.area_code));
        }
        closeKeyboard();
    }

    private boolean isAreaCodeAvailable(ArrayList<Duo<String, String>> numberList) {
        final String areaCode = eAreaCode.getText().toString();

        // numbers carry a leading country digit, so the area code starts at index 1
        for (Duo<String, String> num : numberList) {
            // Non-digits are stripped first, so "1 (212) 555-0100" becomes "12125550100" and area
            // code "212" sits at index 1. An empty field gives index 0, so it counts as
            // unavailable.
            if (MDNUtil.removeNonNumerics(num.val1).indexOf(areaCode) == 1)
                return true;
        }

        return false;
    }

    private void resetView() {
        // Clearing the field gives length 0, so the watcher makes no area-code request.
        eAreaCode.setText("");
        tInstructions.setText(resources.getString(R.string.enter_any_united_states_area_code));

        bSelectNumber.setVisibility(VISIBLE);
        vOrRight.setVisibility(VISIBLE);
        vOrLeft.setVisibility(VISIBLE);
        tOr.setVisibility(VISIBLE);
        tAvailableNumbers.setVisibility(INVISIBLE);

        lNumberList.setVisibility(INVISIBLE);
        bDeleteAreaCode.setVisibility(INVISIBLE);

        // Emptying the old adapter removes the previous results from the list before it is hidden.
        if (adapter != null)
            adapter.clear();

        openKeyboard();
    }
    
    private void setupClickListeners() {
        eAreaCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires whenever the text length becomes exactly 3, including through
                // setText; typing a fourth character does not fire it again.
                if (s.length() == 3) {
                    listener.onAreaCodeEntered(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        eAreaCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits the field as it stands, of any length, including an empty one.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    listener.onAreaCodeEntered(eAreaCode.getText().toString());
                    return true;
                }
                return false;
            }
        });

        bSelectNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only acts when no numbers are loaded, and it passes null in place of
                // a number.
                if (adapter == null || adapter.getCount() <= 0) {
                    listener.onNumberSelected(null);
                    closeKeyboard();
                }
            }
        });

        bDeleteAreaCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetView();
            }
        });
    }

    public void openKeyboard() {
        eAreaCode.requestFocus();
        eAreaCode.requestFocus();

        KeyboardUtil.showKeyboard(ctx, eAreaCode);
    }

    public void closeKeyboard() {
        // The keyboard is hidden through the area-code field's window token, which works wherever
        // focus is in that window.
        InputMethodManager inputManager = (InputMethodManager) ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(eAreaCode.getWindowToken(), 0);
    }
}
