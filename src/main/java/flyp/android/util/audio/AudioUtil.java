/*
 * Singleton that reads the duration of an audio source from its metadata. One
 * MediaMetadataRetriever is kept for all calls. The path is parsed as a Uri and opened with the
 * application context. The result is in milliseconds, and any failure gives 0.
 */
package flyp.android.util.audio;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import flyp.android.FlypApp;

public class AudioUtil {

    private static final String TAG = "AudioUtil";

    private static AudioUtil instance;
    private MediaMetadataRetriever retriever;

    public static AudioUtil getInstance() {
        if (instance == null) {
            instance = new AudioUtil();
        }
        return instance;
    }

    private AudioUtil() {
        this.retriever = new MediaMetadataRetriever();
    }

    /**
     * Public methods
     **/

    public int determineAudioLength(String path) {
        int length = 0;
        try {
            Uri source = Uri.parse(path);
            this.retriever.setDataSource(FlypApp.getAppContext(), source);
            String time = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration (null) or a non-numeric value throws, and the catch turns that
            // into 0, as it does for a source that cannot be opened.
            length = Integer.parseInt(time);
        } catch (Throwable t) {
            length = 0;
        }
        return length;
    }
}
