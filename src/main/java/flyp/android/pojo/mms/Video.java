/*
 * Video attachment of an MMS. It passes its file and optional database keys to Mms with the type
 * fixed to VIDEO.
 */
package flyp.android.pojo.mms;

import flyp.android.enums.MmsType;

import java.io.File;

public class Video extends Mms {

    private static final String TAG = "Video";

    public Video(String threadId, String commRecordId, String numPart, File file) {
        super(threadId, commRecordId, numPart, MmsType.VIDEO, file);
    }

    public Video(File file) {
        super(MmsType.VIDEO, file);
    }

}
