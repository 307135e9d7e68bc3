/*
 * Feeds a black-text spinner with payment methods, showing each one as a masked card number built
 * from its alias. getView and getDropDownView inflate the same layout and share bindView, so the
 * closed spinner and its dropdown look alike. Count and items come straight from the list passed
 * to the constructor.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.pojo.purchase.PaymentMethod;

import java.util.List;

public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod>
{
    private static final String TAG = "PaymentMethodAdapter";
    private List<PaymentMethod> methods;

    public PaymentMethodAdapter(Context context, int resource, List<PaymentMethod> models)
    {
        super(context, resource, models);
        this.methods = models;
    }

    @Override
    public int getCount() {
        return this.methods.size();
    }

    @Override
    public PaymentMethod getItem(int position) {
        return this.methods.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.simple_country_spinner_item_black, parent, false);
        }

        bindView(position, convertView);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.simple_country_spinner_item_black, parent, false);
        }

        bindView(position, convertView);
        return convertView;
    }

    private void bindView(int position, View convertView)
    {
        // super.getItem serves only as a null check; the alias is then read from methods at the
        // same position.
        PaymentMethod item = super.getItem(position);

        if (item != null)
        {
            // Nothing is bound if the layout has no dropdown_name view.
            TextView listTextView = convertView.findViewById(R.id.dropdown_name);
            if (listTextView != null)
            {
                listTextView.setTextColor(Color.BLACK);
                String lastFour = this.methods.get(position).getAlias();
                String display;
                // A non-null alias follows a fixed mask, so alias "4242" shows as
                // XXXX-XXXX-XXXX-4242. A null alias shows a no-selection label instead.
                if (lastFour != null) {
                    display = "XXXX-XXXX-XXXX-" + lastFour;
                } else {
                    display = "None Selected";
                }

                listTextView.setText(display);
            }
        }
    }
}
