/*
 * Configures the Universal Image Loader once, in onCreate, with PICTURE_OPTIONS as its default. It
 * exposes four fixed option sets through static getters that screens pass to displayImage. The
 * option objects are static and built when the class loads, so they already exist when onCreate
 * uses one, and each getter returns the same shared instance every time. The instance fields are
 * plain holders with accessors and no logic.
 */
package com.ixdano.wkw.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixdano.wkw.R;
import com.ixdano.wkw.model.CountMarksThirdEO;
import com.ixdano.wkw.model.GroupsBundleEO;

/**
 * The application: sets up the image loader, and hands out the display options of each kind of
 * picture. The shared instance ApplicationDataController.getApplicationData.applicationTemplate
 * (a plain object, not the running Application) keeps the signed-in user's name and password and
 * the last loaded statistics and groups.
 */
public class ApplicationTemplate extends Application {

    /**
     * Network pictures (covers, icons, group pictures, avatars): cached in memory and on disk, grey
     * while loading and when missing.
     */
    private static final DisplayImageOptions PICTURE_OPTIONS = cachedOptions().build();
    /** Backgrounds and photos: the same, scaled to the view's exact size. */
    private static final DisplayImageOptions EXACT_PICTURE_OPTIONS = cachedOptions()
            .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * A picked or taken photo shown from its temporary file. The file is overwritten by the next
     * photo under the same name, so nothing is cached.
     */
    private static final DisplayImageOptions PREVIEW_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /** Guide pictures come from the app's own drawables: memory cache only. */
    private static final DisplayImageOptions SPLASH_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Instance state with plain accessors; nothing here saves it, so it lasts only as long as the
     * object that holds it.
     */
    private String userName;
    private String passWord;
    private CountMarksThirdEO countMarksThirdEO;
    private GroupsBundleEO groupsBundleEO;

    @Override
    public void onCreate() {
        super.onCreate();
        // The loader's init must run before any displayImage call; doing it here, when the process
        // starts, puts it ahead of every screen.
        initImageLoader(this);
    }

    private static void initImageLoader(Context context) {
        // Loader threads run at NORM_PRIORITY - 2, that is 3, below the UI thread. Only one
        // decoded size per URI is kept in memory, and disk files are named by the MD5 of the URI.
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes. LIFO makes the most
        // recently requested images load first, which favours the rows a list has just scrolled
        // to.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(PICTURE_OPTIONS)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns a new builder on each call, so EXACT_PICTURE_OPTIONS can add its scale type without
     * changing PICTURE_OPTIONS. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888,
     * which halves memory but drops alpha; considerExifParams turns photos upright by their EXIF
     * orientation.
     */
    private static DisplayImageOptions.Builder cachedOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.lightgray)
                .showImageForEmptyUri(R.color.lightgray)
                .showImageOnFail(R.color.lightgray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWith(Context context) {
        // Reads the current display metrics, so the value follows the orientation: after a
        // rotation it becomes the former height.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * All six network-picture getters return the one PICTURE_OPTIONS object; to give one kind its
     * own look, build a new option set for it rather than changing the shared one.
     */
    public static DisplayImageOptions getBookImageDisplayImageOptions() {
        return PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getAppImageDisplayImageOptions() {
        return PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getCourseDisplayImageOptions() {
        return PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getResourceImageDisplayImageOptions() {
        return PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getGroupImageDisplayImageOptions() {
        return PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getProfileImageDisplayImageOptions() {
        return PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getBgImageDisplayImageOptions() {
        return EXACT_PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getBookbgDisplayImageOptions() {
        return EXACT_PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getImageDisplayImageOptions() {
        return EXACT_PICTURE_OPTIONS;
    }

    public static DisplayImageOptions getPreviewImageDisplayImageOptions() {
        return PREVIEW_IMAGE_OPTIONS;
    }

    public static DisplayImageOptions getSplashImageDisplayImageOptions() {
        return SPLASH_IMAGE_OPTIONS;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public CountMarksThirdEO getCountMarksThirdEO() {
        return countMarksThirdEO;
    }

    public void setCountMarksThirdEO(CountMarksThirdEO countMarksThirdEO) {
        this.countMarksThirdEO = countMarksThirdEO;
    }

    public void setGroupsBundleEO(GroupsBundleEO groupsBundleEO) {
        this.groupsBundleEO = groupsBundleEO;
    }
}
