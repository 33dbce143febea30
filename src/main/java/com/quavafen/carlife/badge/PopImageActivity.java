/*
 * Shows one pop-up image whose URI comes from the launching intent, with a close button. Tapping
 * the image opens the intent's launch parameters through JumpLauncher and closes the screen. The
 * screen finishes at once when there is no intent or the URI is empty, and it plays the same
 * transition pair on opening and on closing.
 */
package com.quavafen.carlife.badge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.display.DensityUtils;

public class PopImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String IMAGE_URI_KEY = "image_uri";
    public static final String LAUNCH_PARAMS_KEY = "launch_params";

    private DisplayImageOptions imageOptions;
    private ImageView imageView;
    private ImageView closeButton;

    private String launchParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.k, R.anim.l);
        setContentView(R.layout.bt);

        loadPopImage();
    }

    private void loadPopImage() {
        if (getIntent() == null) {
            finish();
            return;
        }

        String imgUri = getIntent().getStringExtra(IMAGE_URI_KEY);
        if (TextUtils.isEmpty(imgUri)) {
            finish();
            return;
        }

        // May be null when the extra is absent; it is passed to JumpLauncher unchanged.
        launchParams = getIntent().getStringExtra(LAUNCH_PARAMS_KEY);

        // Gives the image corners rounded by 4 dp and caches it in memory but not on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(4.0F)))
                .build();

        imageView = findViewById(R.id.pop_image);
        imageView.setOnClickListener(this);

        closeButton = findViewById(R.id.pop_image_close);
        closeButton.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(imgUri, imageView, imageOptions);
    }

    @Override
    public void onClick(View view) {
        // Clicks on views other than the image and the close button are ignored.
        switch (view.getId()) {

            case R.id.pop_image:
                JumpLauncher.launchUrlWithoutCallback(getApplicationContext(), launchParams);
                finish();
                break;

            case R.id.pop_image_close:
                finish();
                break;
        }
    }

    /**
     * Overridden so that every exit path, including both click cases, applies the transition after
     * finishing.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.k, R.anim.l);
    }
}
