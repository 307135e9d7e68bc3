/*
 * Text part of an MMS. It passes the thread, record id and part number to Mms with the type fixed
 * to TEXT, and keeps the string body with no backing file.
 */
package flyp.android.pojo.mms;

import flyp.android.enums.MmsType;

public class Text extends Mms {

    private static final String TAG = "Text";
    private String content;

    public Text(String threadId, String commRecordId, String numPart, String content) {
        super(threadId, commRecordId, numPart, MmsType.TEXT);
        this.content = content;
        log.d(TAG, "new Mms: " + super.getType() + " created! with content: " + content);
    }

    public String getContent() {
        return content;
    }
}
