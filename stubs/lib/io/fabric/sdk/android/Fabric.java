/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry serves: it keeps the kits
 * it is started with, so Crashlytics.getInstance() finds the one Log.init started.
 * Only the members the app's code calls.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    public abstract static class Kit {
    }

    private static final Map<Class<?>, Kit> kits = new HashMap<>();

    public static synchronized void with(Context context, Kit... started) {
        for (Kit kit : started) {
            kits.put(kit.getClass(), kit);
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
