package flyp.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import flyp.android.R;
import flyp.android.fragments.MmsViewerFragment;
import flyp.android.pojo.contact.Contact;

/**
 * Shows one MMS part full screen, as sent by ContactFeedActivity.viewMms: MMS_THREAD_ID,
 * MMS_COMMRECORD_ID and MMS_NUM_PART pick the part, COLOR_INDEX colours the toolbar and CONTACT_ID
 * names it. The menu exports the part.
 */
public class MmsViewerActivity extends FlypActivity {

    private static final String TAG = "MmsViewerActivity";
    private static final String FRAGMENT_MMS_VIEWER = "FragmentMmsViewer";

    private MmsViewerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mms_viewer);

        Bundle extras = getIntent().getExtras();
        String threadId = null, commRecordId = null, numPart = null, colorIndex = null, contactId = null;
        if (extras != null) {
            threadId = extras.getString("MMS_THREAD_ID");
            commRecordId = extras.getString("MMS_COMMRECORD_ID");
            numPart = extras.getString("MMS_NUM_PART");
            colorIndex = extras.getString("COLOR_INDEX");
            contactId = extras.getString("CONTACT_ID");
        }

        String title = "";
        Contact contact = contactId != null ? contactDAO.getContactforId(contactId) : null;
        if (contact != null && contact.getName() != null) {
            title = contact.getName();
        }
        initToolbar(title, assetManager.getPersonaColor(colorIndex), true);

        // The fragment retains itself, so after a configuration change the existing one is reused.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (MmsViewerFragment) fragmentManager.findFragmentByTag(FRAGMENT_MMS_VIEWER);
        if (fragment == null) {
            fragment = MmsViewerFragment.newInstance(threadId, commRecordId, numPart);
            fragmentManager.beginTransaction()
                    .replace(R.id.mms_viewer_container, fragment, FRAGMENT_MMS_VIEWER)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mms_viewer_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mms_viewer_export) {
            fragment.exportMms();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
