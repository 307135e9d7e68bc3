package flyp.android.views.fragments;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.models.Greetings;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.util.feature.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a persona's quick-reply greetings under a header in the persona's colour. The voicemail
 * greeting is left out. A tap reports the greeting's position in the list passed to init, which is
 * how QuickReplyActivity looks it up.
 */
public class QuickReplyView extends RelativeLayout implements AdapterView.OnItemClickListener {

    private static final String TAG = QuickReplyView.class.getSimpleName();

    private TextView name;
    private ListView list;

    private Context ctx;
    private QuickReplyViewListener listener;

    // positions.get(row) is the index in the greetings list of that row
    private List<Integer> positions = new ArrayList<>();

    public interface QuickReplyViewListener {
        void onViewSelected(int slot);
    }

    public QuickReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        name = findViewById(R.id.quickreply_name);
        list = findViewById(R.id.quickreply_list);
        list.setOnItemClickListener(this);
    }

    public void init(Window window, int color, String personaName, List<Greeting> greetings, QuickReplyViewListener listener) {
        this.listener = listener;

        // Coming back from editing a reply, the keyboard may still be open.
        KeyboardUtil.closeKeyboard(window);

        name.setText(personaName);
        name.setBackgroundColor(color);
        name.setTextColor(Color.WHITE);

        positions = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        if (greetings != null) {
            for (int i = 0; i < greetings.size(); i++) {
                Greeting greeting = greetings.get(i);
                if (greeting.getSlot() != Greetings.SLOT_VOICEMAIL) {
                    positions.add(i);
                    texts.add(greeting.getText());
                }
            }
        }

        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, texts));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onViewSelected(positions.get(position));
        }
    }
}
