/*
 * Audio attachment of an MMS. It passes its file and optional database keys to Mms with the type
 * fixed to AUDIO.
 */
package flyp.android.pojo.mms;

import flyp.android.enums.MmsType;

import java.io.File;

public class Audio extends Mms {

    private static final String TAG = "Audio";

    public Audio(String threadId, String commRecordId, String numPart, File file) {
        super(threadId, commRecordId, numPart, MmsType.AUDIO, file);
    }

    public Audio(File file) {
        super(MmsType.AUDIO, file);
    }
}
