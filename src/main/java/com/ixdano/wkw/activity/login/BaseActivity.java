/*
 * Adds to BaseAppCompatActivity only what the sign-in screens share: an optional layout that is
 * set during onCreate, and helpers for posting to the main thread and reading the device id.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;

/**
 * Base of the sign-in and register screens. A subclass may hand its layout to the constructor;
 * it is then set in onCreate, before the subclass looks up its views.
 */
public class BaseActivity extends BaseAppCompatActivity {

    /**
     * getClass gives the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /** This screen, for the callbacks that need it as Context or Activity. */
    protected BaseActivity theActivity;
    /** Posts to the main thread from callbacks that arrive on other threads. */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 0 means no layout, and the subclass must then call setContentView itself.
     */
    private final int layoutResId;

    public BaseActivity() {
        // Same as passing 0.
        this(0);
    }

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
        theActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
    }

    /**
     * The device's Android id, sent with registration and sign-in; null when the device has none.
     */
    public String getDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Opens the screen of the given class.
     */
    public void pushActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
