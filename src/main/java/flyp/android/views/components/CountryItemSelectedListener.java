/*
 * Reports the country picked in a spinner to the setup listener as its ISO2 code, or as null when
 * the picked row is the one with the fixed prompt text.
 */
package flyp.android.views.components;

import android.view.View;
import android.widget.AdapterView;

import flyp.android.logging.Log;
import flyp.android.pojo.Country;
import flyp.android.views.activities.SetupView;

public class CountryItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "CountryItemSelectedListener";
	
    private SetupView.SetupViewListener listener;
    private Log log;

    public CountryItemSelectedListener(SetupView.SetupViewListener listener) {
        this.listener = listener;
        log = Log.getInstance();
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {

        // The adapter must hold Country items, or this cast throws.
        Country country = (Country)parent.getItemAtPosition(pos);
        // The match is exact and case-sensitive, so this text must equal that row's name character
        // for character.
        if(country.getName().equals("Don't see your country? Click here.")) {
        	listener.onSetNumberCountryCode(null);
        } else {
            listener.onSetNumberCountryCode(country.getIso2());
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        log.d(TAG, "nothing selected");
    }
}
