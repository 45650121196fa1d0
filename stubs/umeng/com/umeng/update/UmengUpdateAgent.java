/*
 * Stand-in for Umeng update's UmengUpdateAgent (com.umeng.update.UmengUpdateAgent), written from
 * this project's callers. There is no update service here: update answers the listener, on the
 * main thread, that there is no update.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** Status given to the listener when no newer version exists. */
    static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener sListener;
    private static volatile boolean sUpdateOnlyWifi;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Always answers that there is no update, without contacting any server, and ignores
     * setUpdateOnlyWifi; the library queries its server and honours that setting.
     */
    public static void update(Context context) {
        final UmengUpdateListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
            }
        });
    }
}
