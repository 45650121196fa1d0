/*
 * Wraps the ShareSDK OnekeyShare dialog to post text, links and one image to Sina Weibo, QQ,
 * WeChat friends and WeChat Moments. setActivity must run before any share method. It creates the
 * single OnekeyShare that every share method configures and then shows. It also starts a
 * background thread that writes a fallback PNG and stores its path in the static TEST_IMAGE. The
 * listener given to getPlatformActionListener is passed to setCallback on each share. Every share
 * method picks its image the same way: a local path, a URL, or TEST_IMAGE when none is given.
 */
package com.ixdano.wkw.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixdano.wkw.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享工具类
 */
public final class ShareUtil {

    //测试图片
    public  static String TEST_IMAGE;

    /**
     * Filled by initImagePath1 with the path of shares.png, or set to null if preparing that file
     * fails.
     */
    public static String TEST_IMAGE1;

    /**
     * Appended straight to a directory path, so it carries its own leading slash: a root of
     * /sdcard gives /sdcard/share.png.
     */
    private static final String FILE_NAME = "/share.png";

    private static final String FILE_NAME1 = "/shares.png";

    //OnekeyShare对象
    private OnekeyShare oks;

    //PlatformActionListener对象
    private PlatformActionListener platformActionListener;

    //Activity对象
    private Activity activity;

    public ShareUtil() {
    }

    /**
     * 设置Activity对象
     * @param activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
		// Share methods dereference oks, so calling any of them before setActivity throws
		// NullPointerException.
		oks = new OnekeyShare();
		// TEST_IMAGE holds the new path only after the background thread has run. A share made
		// before then uses whatever value TEST_IMAGE held, which is null the first time.
		initImagePaths();
    }

    /**
     * 设置PlatformActionListener对象
     * @param platformActionListener
     */
    public void getPlatformActionListener(PlatformActionListener platformActionListener) {
        // Stored and handed to setCallback by each share method; if this is never called, null is
        // passed as the callback.
        this.platformActionListener = platformActionListener;
    }

    /**
     * 在后台线程中准备测试图片
     */
    private void initImagePaths() {
        // Moves the file I/O and bitmap encoding off the calling thread, so the static TEST_IMAGE
        // is written here and read later by the share methods.
        new Thread() {
            @Override
            public void run() {
                initImagePath();
            }
        }.start();
    }

    /**
     * 获取图片的路径
     */
    private void initImagePath() {
        // Prefers the external storage root when it is mounted and exists, and otherwise uses the
        // app's private files directory.
        try {
            //判断SD卡是否插入
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                //sd卡中测试图片路径
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
            } else {
                //应用的测试图片路径
                TEST_IMAGE = activity.getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
            }

            //获取测试图片对象
            File file = new File(TEST_IMAGE);

            //判断测试图片存在来否，若不存在，则读写
            if (!file.exists()) {
                // Runs only when the file is missing; an existing file at this path is kept as it
                // is and not checked.
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_main);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 does not change the output.
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            // Any Throwable lands here, for example an I/O error or a null bitmap from a failed
            // decode reaching compress. TEST_IMAGE is cleared, so shares without an image then
            // pass a null path.
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * 获取图片的路径
     */
    private void initImagePath1() {
        // Same steps as initImagePath, but for shares.png, with the result stored in TEST_IMAGE1.
        try {
            //判断SD卡是否插入
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                //sd卡中测试图片路径
                TEST_IMAGE1 = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME1;
            } else {
                //应用的测试图片路径
                TEST_IMAGE1 = activity.getApplication().getFilesDir().getAbsolutePath() + FILE_NAME1;
            }

            //获取测试图片对象
            File file = new File(TEST_IMAGE1);

            //判断测试图片存在来否，若不存在，则读写
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_main);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE1 = null;
        }
    }

    /**
     * 新浪微博
     * @param content
     * @param imagePathOrUrl
     * @param isImagePath
     */
    public void sinaShare(String content, String imagePathOrUrl, boolean isImagePath) {
        //分享图片存储路径
        if (isImagePath && imagePathOrUrl != null) {
            //本地图片路径
            oks.setImagePath(imagePathOrUrl);
        } else if (!isImagePath && imagePathOrUrl != null) {
            // A non-null value with isImagePath false is treated as a network image address.
            oks.setImageUrl(imagePathOrUrl);
        } else if (imagePathOrUrl == null) {
            // Reached only when imagePathOrUrl is null, so the three branches cover every input
            // and isImagePath has no effect here.
            oks.setImagePath(TEST_IMAGE);
        }
        //设置新浪微博
        oks.setPlatform(SinaWeibo.NAME);

        //设置分享文本
        oks.setText(content);

        //设置分享结果回调事件对象
        oks.setCallback(platformActionListener);

        //打开分享的列表
        oks.show(activity);
    }

    /**
     * QQ好友
     * @param content
     * @param imagePathOrUrl
     * @param isImagePath
     */
    public void qqShare(String title,String titleurl , String content, String imagePathOrUrl, boolean isImagePath) {
        // Targets QQ and turns silent mode on, while weChatShare turns it off. The title and title
        // link are set as well as the text.
        oks.setPlatform(QQ.NAME);

        // Same image choice as sinaShare: local path, URL, or the prepared fallback file when the
        // argument is null.
        if (isImagePath && imagePathOrUrl != null) {
            oks.setImagePath(imagePathOrUrl);
        } else if (!isImagePath && imagePathOrUrl != null) {
            oks.setImageUrl(imagePathOrUrl);
        } else if (imagePathOrUrl == null) {
            oks.setImagePath(TEST_IMAGE);
        }


        // 分享标题
        oks.setTitle(title);
        // 标题的网络链接
        oks.setTitleUrl(titleurl);
        // 分享文本
        oks.setText(content);
        // 图片网络地址
        oks.setImageUrl(imagePathOrUrl);
        // 启用快捷分享
        oks.setSilent(true);

        //设置分享结果回调事件对象
        oks.setCallback(platformActionListener);
         // 启动分享GUI
        oks.show(activity);
    }

    /**
     * 微信好友
     * @param title
     * @param content
     * @param url
     * @param imagePathOrUrl
     * @param isImagePath
     */
    public void weChatShare(String title, String content, String url, String imagePathOrUrl, boolean isImagePath) {

        //设置微信好友
        oks.setPlatform(Wechat.NAME);

        //设置分享内容
        // 分享标题
        oks.setTitle(title);
        // 分享文本
        oks.setText(content);

        // 关闭快捷分享
        oks.setSilent(false);

        // Runs after the title and text are set. It uses the same three-way image choice as the
        // other share methods.
        if (isImagePath && imagePathOrUrl != null) {
            oks.setImagePath(imagePathOrUrl);
        } else if (!isImagePath && imagePathOrUrl != null) {
            oks.setImageUrl(imagePathOrUrl);
        } else if (imagePathOrUrl == null) {
            oks.setImagePath(TEST_IMAGE);
        }

        // 分享链接
        oks.setUrl(url);

        //设置分享结果回调事件对象
        oks.setCallback(platformActionListener);

        // 启动分享GUI
        oks.show(activity);
    }

    /**
     * 微信朋友圈
     * @param title
     * @param content
     * @param url
     * @param imagePathOrUrl
     * @param isImagePath
     */
    public void weChatMomentsShare(String title, String content, String url, String imagePathOrUrl, boolean isImagePath) {

        //禁用SSO授权
        oks.disableSSOWhenAuthorize();

        //设置微信朋友圈
        oks.setPlatform(WechatMoments.NAME);

        // 分享标题
        oks.setTitle(title);
        // 分享文本
        oks.setText(content);

        // Moments sharing also disables SSO when authorizing, before the platform and content are
        // set.
        if (isImagePath && imagePathOrUrl != null) {
            oks.setImagePath(imagePathOrUrl);
        } else if (!isImagePath && imagePathOrUrl != null) {
            oks.setImageUrl(imagePathOrUrl);
        } else if (imagePathOrUrl == null) {
            oks.setImagePath(TEST_IMAGE);
        }
        // 分享链接
        oks.setUrl(url);

        //设置分享结果回调事件对象
        oks.setCallback(platformActionListener);

        // 启动分享GUI
        oks.show(activity);
    }
}
