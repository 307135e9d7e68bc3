/*
 * Shows one cached MMS part, identified by thread id, comm record id and part number, as text, an
 * image, an animated GIF or a video. newInstance stores the ids in fields and in the arguments
 * Bundle. When the system recreates the fragment without them, onCreateView restores them from the
 * Bundle. onResume loads the part from MmsCacheDAO once and renders it by type. onStop and
 * onDestroy release the image bitmap. exportMms hands the file to ExportFileTask, which reports
 * back through fileExported.
 */
package flyp.android.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import flyp.android.R;
import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;
import flyp.android.pojo.mms.Text;
import flyp.android.storage.MmsCacheDAO;
import flyp.android.tasks.mms.ExportFileTask;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;
import flyp.android.views.fragments.MmsView;

import java.io.File;

public class MmsViewerFragment extends FlypFragment implements ExportFileTask.ExportFileListener {

    private static final String TAG = "MmsViewerFragment";

    private FileUtil fileUtil;
    /**
     * This private logger hides the inherited static one; while it is null, the other fields have
     * not been set up for this instance.
     */
    private Log log;
    private Mms mms;
    private MmsCacheDAO cacheDAO;
    private MmsView view;
    private FileManager fileManager;

    private String threadId;
    private String commRecordId;
    private String numPart;

    /**
     * The inputs are kept in fields and in an arguments Bundle. setRetainInstance in onCreateView
     * keeps this same instance across configuration changes.
     */
    public static MmsViewerFragment newInstance(String threadId, String commRecordId, String numPart) {
        MmsViewerFragment fragment = new MmsViewerFragment();
        fragment.threadId = threadId;
        fragment.commRecordId = commRecordId;
        fragment.numPart = numPart;
        fragment.fileManager = FileManager.getInstance();
        fragment.cacheDAO = new MmsCacheDAO(fragment.fileManager);
        fragment.fileUtil = FileUtil.getInstance();
        fragment.log = Log.getInstance();
        Bundle args = new Bundle();
        args.putString("threadId", threadId);
        args.putString("commRecordId", commRecordId);
        args.putString("numPart", numPart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A fragment recreated by the system through the no-argument constructor has null fields,
        // so they are rebuilt from the arguments Bundle.
        if (log == null) {
            Bundle args = getArguments();
            threadId = args.getString("threadId");
            commRecordId = args.getString("commRecordId");
            numPart = args.getString("numPart");
            fileManager = FileManager.getInstance();
            cacheDAO = new MmsCacheDAO(fileManager);
            fileUtil = FileUtil.getInstance();
            log = Log.getInstance();
        }
        log.d(TAG, "onCreateView");
        setRetainInstance(true);
        view = (MmsView) inflater.inflate(R.layout.fragment_mms_viewer, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.d(TAG, "onResume");
        File file;

        // Fetched only when not already held; since the instance is retained, later resumes reuse
        // the loaded part.
        if(mms == null) {
            mms = cacheDAO.fetch(threadId, commRecordId, numPart);
        }

        // If the cache has no such part, the view is left empty.
        if (mms != null) {
            switch (mms.getType()) {
                case TEXT:
                    view.setTextContent(((Text) mms).getContent());
                    break;
                case IMAGE:
                    file = mms.getFile();
                    // The extension is compared with ".GIF" ignoring case, so getFileExtension
                    // includes the dot; GIFs are shown by file path, and other images are decoded
                    // to a bitmap.
                    if (fileUtil.getFileExtension(file.getName()).equalsIgnoreCase(".GIF")) {
                        view.setGIFView(file.getAbsolutePath());
                    } else {
                        Image image = ((Image) mms);
                        // The bitmap is loaded again on each resume, because onStop clears it from
                        // the view.
                        image.loadImageBitmap();
                        view.setBitmap(((Image) mms).getImageBitmap());
                    }
                    break;
                case VIDEO:
                    file = mms.getFile();
                    view.setVideo(Uri.fromFile(file));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        log.d(TAG, "onStop");
        // Only image parts hold a bitmap, so other types need no clearing.
        if (mms != null && mms.getType() == MmsType.IMAGE) {
            view.clearBitmap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.d(TAG, "onDestroy");
        // Frees the image's bitmap memory when the fragment is finally destroyed.
        if (mms != null && mms.getType() == MmsType.IMAGE) {
            ((Image) mms).recycleImage();
        }
    }

    public Mms getMms() {
        return mms;
    }

    public void exportMms() {
        // Export needs both a loaded part and a backing file; otherwise only a toast is shown.
        if(mms == null || mms.getFile() == null) {
            Toast.makeText(getActivity(), "Unable to export file", Toast.LENGTH_SHORT).show();
        } else {
            // Runs on the thread pool executor so it does not wait behind other AsyncTasks.
            new ExportFileTask(getActivity(), mms, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void fileExported(int success) {
        // Only the value 1 means success; any other value is reported as a failure.
        if (success == 1) {
            log.d(TAG, "export file success!");
            Toast.makeText(getActivity(), "Image exported to your Pictures folder", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Unable to export file", Toast.LENGTH_SHORT).show();
            log.d(TAG, "export file fail!");
        }
    }
}
