/*
 * Loads the picture in two stages through the shared ImageLoader. displayImage puts the small
 * picture straight into the view, and its listener then starts showLargeImage. showLargeImage
 * fetches the large picture without a target view and sets it by hand. Both stages use the app's
 * common display options.
 */
package com.ixdano.wkw.activity.book;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;

/**
 * Shows the photo of a mark (TimeLineCard) or of a group message (FragmentChatList) full size.
 * "path1" is the small image the caller already shows and "path2" the large one: the small one is
 * shown at once and replaced by the large one when it has loaded. A tap closes the screen with the
 * same fade the callers open it with.
 */
public class ImageViewActivity extends BaseAppCompatActivity {
    private ImageView imageView;
    private String path1;
    private String path2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        path1 = getIntent().getStringExtra("path1");
        path2 = getIntent().getStringExtra("path2");
        imageView = (ImageView) findViewById(R.id.iv_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, then the transition, so the fade replaces the default
                // closing animation.
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
        ImageLoader.getInstance().displayImage(path1, imageView, ApplicationTemplate.getImageDisplayImageOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showLargeImage();
                    }

                    // A failed small image still starts the large one, so the screen is not left
                    // empty just because the preview could not load.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        showLargeImage();
                    }
                });
    }

    /**
     * Loaded only after the small image is done, so the small one can never cover the large one.
     * A large image that does not load leaves the small one on screen.
     */
    private void showLargeImage() {
        // loadImage hands back a bitmap rather than filling the view, which is why the view is set
        // by hand below and only when a bitmap actually arrived.
        ImageLoader.getInstance().loadImage(path2, ApplicationTemplate.getImageDisplayImageOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The load can finish after the user has tapped the screen closed; this
                        // check keeps the bitmap from being set on a finished screen.
                        if (loadedImage != null && !isActivityDestroyed()) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    }
                });
    }
}
