/*
 * Stand-in for the PinGuo edit SDK's PGEditResult (us.pinguo.edit.sdk.base.PGEditResult), written
 * from this project's callers: the path of the edited photo and a thumbnail of it (null when the
 * photo cannot be decoded).
 */
package us.pinguo.edit.sdk.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PGEditResult {

    /** Longest side of the thumbnail, in pixels. */
    static final int THUMBNAIL_SIZE = 320;

    private final String mReturnPhotoPath;
    private final Bitmap mThumbNail;

    PGEditResult(String returnPhotoPath, Bitmap thumbNail) {
        mReturnPhotoPath = returnPhotoPath;
        mThumbNail = thumbNail;
    }

    public String getReturnPhotoPath() {
        return mReturnPhotoPath;
    }

    public Bitmap getThumbNail() {
        return mThumbNail;
    }

    static Bitmap decodeThumbnail(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int longest = Math.max(decoded.getWidth(), decoded.getHeight());
        if (longest <= THUMBNAIL_SIZE) {
            return decoded;
        }
        float scale = THUMBNAIL_SIZE / (float) longest;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
