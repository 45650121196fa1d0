/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), written from this project's
 * callers: one sign-in and share platform. There is no platform service here. showUser(null)
 * answers, through the PlatformActionListener on the main thread, with this device's user of the
 * platform: an id made once per platform per install, a name made from it and an icon image drawn
 * once into the app's files, all kept on the device and answered by getDb() too. share (used by
 * OnekeyShare) completes and calls its callback.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    /** Action code of showUser. */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of a share. */
    public static final int ACTION_SHARE = 9;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener mListener;
    private boolean mSsoDisabled;

    protected Platform(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return new PlatformDb(mContext, getName());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** true turns off sign-in through the platform's own app; there is no such app here. */
    public void SSOSetting(boolean disable) {
        // Only stored: nothing in this stub reads mSsoDisabled, so unlike ShareSDK's SSOSetting
        // the flag changes no later showUser or share.
        mSsoDisabled = disable;
    }

    /** Asks for a user's profile; null (or this device's user id) means the signed-in user. */
    public void showUser(final String account) {
        // Neither showUser nor share ever calls onCancel here, unlike ShareSDK, which calls it
        // when the user backs out of authorization or of a share.
        final PlatformActionListener listener = mListener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformDb db = getDb();
                try {
                    if (db.getUserId() == null) {
                        String id = UUID.randomUUID().toString().replace("-", "");
                        db.save(id, getName() + "_" + id.substring(0, 8), makeIcon(id));
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_USER_INFOR, e);
                    }
                    return;
                }
                if (account != null && !account.equals(db.getUserId())) {
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_USER_INFOR,
                                new IllegalArgumentException("unknown " + getName() + " user " + account));
                    }
                    return;
                }
                if (listener != null) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("id", db.getUserId());
                    res.put("nickname", db.getUserName());
                    res.put("icon", db.getUserIcon());
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /** Completes a share of params and tells listener; used by OnekeyShare. */
    public void share(final PlatformActionListener listener, final HashMap<String, Object> params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, params);
                }
            }
        });
    }

    /** Draws the user's icon (a colour taken from the id, with the platform's initial) into a file. */
    private String makeIcon(String id) throws IOException {
        File dir = new File(mContext.getFilesDir(), "sharesdk");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, getName() + ".png");
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF000000 | (int) Long.parseLong(id.substring(0, 6), 16));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getName().substring(0, 1), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return "file://" + file.getAbsolutePath();
    }
}
