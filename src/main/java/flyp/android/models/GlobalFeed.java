/*
 * Single shared list of Communication records, with a resync flag that callers set and read;
 * getPreview shortens text for display.
 */
package flyp.android.models;

import flyp.android.pojo.comm.Communication;

import java.util.ArrayList;

public class GlobalFeed extends ArrayList<Communication> {

    /* ************************************************************
     * Constants
     */
    private static final int MAX_COMMUNICATION_PREVIEW_LENGTH = 35;

    /* ************************************************************
     * Private static members
     */
    private boolean resyncNeeded;
    private static GlobalFeed instance;

    public void toggleResync(boolean bool){
        resyncNeeded = bool;
    }

    public boolean isResyncNeeded(){
        return resyncNeeded;
    }

    public static GlobalFeed getInstance() {
        if (instance == null) {
            instance = new GlobalFeed();
        }

        return instance;
	}

	private GlobalFeed() {
        // override default constructor to prevent multiple instances
    }

	/**
	 * Strings shorter than 35 chars come back unchanged; longer ones, and those of exactly 35,
	 * keep the first 35 chars plus "...", so a 40-char string becomes 38 chars. Null content
	 * throws.
	 */
	public static String getPreview(String content) {
        if (content.length() < MAX_COMMUNICATION_PREVIEW_LENGTH) {
            return content;
        }
		String result = content.substring(0, MAX_COMMUNICATION_PREVIEW_LENGTH) + "...";

		return result;
	}
}
