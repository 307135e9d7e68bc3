/*
 * Downloads image assets for a list of personas and saves each one as a PNG file. run looks up the
 * URLs on a background task. onUrlsGot stores the list and starts one image download per URL,
 * tagging each handler with the URL's position. That position lets onBitmapResponse find which
 * URL, and so which file name, a bitmap belongs to. Each saved file decrements count, and a
 * completion message is logged once count reaches zero or below.
 */
package flyp.android.volley.routines;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.volley.VolleyError;

import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.plan.GetUrlsTask;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.BitmapHandler;
import flyp.android.volley.backend.VolleyBackend;

import java.io.File;
import java.util.List;

public class DownloadAssetsRoutine implements GetUrlsTask.GetUrlsListener, BitmapHandler.BitmapListener {

    private static final String TAG = "DownloadAssetsRoutine";

    private Log log;
    private VolleyBackend backend;
    private List<Persona> personas;
    private List<String> urls;
    /**
     * Starts at the number of personas and drops by one per successfully saved bitmap; failed
     * downloads or saves leave it unchanged.
     */
    private int count;
    private PlanDAO planDAO;
    private FileUtil fileUtil;
    private FileManager fileManager;

    public DownloadAssetsRoutine(VolleyBackend backend, List<Persona> personas, PlanDAO planDAO, FileUtil fileUtil, FileManager fileManager) {
        this.backend = backend;
        this.personas = personas;
        this.planDAO = planDAO;
        this.fileUtil = fileUtil;
        this.fileManager = fileManager;
        this.count = personas.size();
        log = Log.getInstance();
    }

    public void run() {
        log.d(TAG, "running");
        new GetUrlsTask(personas, planDAO, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUrlsGot(Integer index, List<String> urls) {
        log.d(TAG, "urls got: "+urls.size());
        // Must be stored before the downloads start, because onBitmapResponse reads urls by the
        // handler's index.
        this.urls = urls;

        for (int i=0;i<urls.size();i++) {
            BitmapHandler handler = new BitmapHandler(i,this);
            backend.downloadImage(urls.get(i), handler);
        }
    }

    @Override
    public void onBitmapResponse(int index, Bitmap response) {
        String fileName = fileUtil.getFileNameFromUrl(urls.get(index));
        log.d(TAG,"bitmap downloaded, saving file: "+fileName);

        try {
            File file = fileManager.getFlagFile(fileName);
            log.d(TAG,"file created: "+file.getAbsolutePath()+" size: "+file.length());

            fileManager.saveUncompressedBitmapToPNG(file, response);

            log.d(TAG, "save image completed");
            // The file is fetched again so that the logged existence and size reflect the state
            // after the save.
            file = fileManager.getFlagFile(fileName); //reget file
            log.d(TAG, "file exists: " + file.exists() + " path: " + file.getAbsolutePath() + " size: " + file.length());

            count--;

            if (count<=0) log.d(TAG, "download routine completed");

        } catch (Throwable t) { log.e(t); }
    }

    @Override
    public void onErrorResponse(int index, VolleyError error) {
        log.e(error);
    }
}
