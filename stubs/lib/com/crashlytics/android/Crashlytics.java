/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves and
 * whose crash-report service can't be reached here. Reports go to the platform log instead.
 * Only the members flyp.android.logging.Log calls.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {

    private static final String TAG = "Crashlytics";

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        android.util.Log.e(TAG, "logged exception", throwable);
    }

    public static class Core {
        public void log(String msg) {
            android.util.Log.i(TAG, msg);
        }
    }
}
