/*
 * Shows a full-screen carousel of gift banners that the user can page through, tap to open a link,
 * or close. onCreate finds the views and then calls loadData. loadData either takes a ready list
 * from the intent extras or asks GiftDataLoader for gifts of a given type. Both routes end in
 * onSuccess, which fills the GiftContainer and snaps it to the start page. The close button, a
 * banner tap and onFailure all end in finish, which is overridden so that closing plays the gift
 * animations.
 */
package com.quavafen.gift;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gardetor.xiongxionghua.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.display.DensityUtils;

import java.util.ArrayList;

public class GiftActivity extends BaseActivity implements GiftDataLoader.GiftLoadCallback {

    /**
     * Intent extra holding the page index to show first; it defaults to 0 when absent.
     */
    public static final String EXTRA_START_INDEX = "start_index";

    /**
     * Intent extra holding a serializable ArrayList of banners; when it is present, no network
     * request is made.
     */
    public static final String EXTRA_DATA_LIST = "data_list";

    /**
     * Intent extra selecting which gift type to request when no list is passed; it defaults to
     * GiftDataLoader.DEFAULT_GIFT_TYPE.
     */
    public static final String EXTRA_GIFT_TYPE = "gift_type";

    private GiftContainer container;

    private Button closeButton;

    private ProgressBar progressBar;

    /**
     * Shared by every banner image: images are cached on disk and their corners are rounded with a
     * 4 dp radius converted to pixels. Once the rounded bitmap is set, the view fades in over 500
     * ms.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .cacheOnDisk(true)
    .displayer(
        (new RoundedBitmapDisplayer(DensityUtils.dpToPx(4.0f)) {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                super.display(bitmap, imageAware, loadedFrom);
                FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 500);
            }
        }))
    .build();

    private int startIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the gift enter and exit animations to the transition into this screen.
        overridePendingTransition(R.anim.gift_enter, R.anim.gift_exit);

        setContentView(R.layout.activity_gift);

        container = (GiftContainer) findViewById(R.id.gift_container);
        // The indicator dots are set before any page is added, but the container draws them only
        // once it holds more than one page.
        container.setIndicatorResources(R.drawable.paymisc_dot, R.drawable.paymisc_dot_selected);
        progressBar = (ProgressBar) findViewById(R.id.gift_progressbar);
        closeButton = (Button) findViewById(R.id.gift_close_bt);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Called last so the views it fills have already been found.
        loadData();
    }

    /**
     * 加载礼物数据
     */
    private void loadData() {
        Intent data = getIntent();
        // Without an intent nothing is loaded, and the progress bar keeps spinning.
        if (data == null) {
            return;
        }

        startIndex = data.getIntExtra(EXTRA_START_INDEX, 0);
        ArrayList<CommonBannerInfo> giftList = (ArrayList<CommonBannerInfo>) data.getSerializableExtra(EXTRA_DATA_LIST);
        // A passed-in list is shown at once on this thread. Otherwise this activity becomes the
        // loader's callback and is answered later.
        if (giftList != null) {
            onSuccess(giftList);
        } else {
            int giftType = data.getIntExtra(EXTRA_GIFT_TYPE, GiftDataLoader.DEFAULT_GIFT_TYPE);
            new GiftDataLoader().requestGifts(giftType, this);
        }
    }

    @Override
    public void onSuccess(ArrayList<CommonBannerInfo> list) {
        // The spinner is hidden before pages are added, so an empty list leaves an empty
        // container.
        progressBar.setVisibility(View.GONE);

        for (final GiftDataInfo info : list) {
            ImageView image = new ImageView(this);
            ImageLoader.getInstance().displayImage(info.getImageUrl(), image, imageOptions);
            // Each image becomes one page in list order, so a banner's list position equals its
            // page index.
            container.addView(image);
            // Banners without a launch URL get no click listener and only take part in paging.
            if (!TextUtils.isEmpty(info.getLaunchUrl())) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpLauncher.launchUrlWithoutCallback(getApplicationContext(), info.getLaunchUrl());
                        finish();
                    }
                });
            }
        }

        // Runs after every page is added and the container is laid out. startIndex comes straight
        // from the intent and is not range-checked here.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.snapToPage(startIndex);
            }
        });
    }

    @Override
    public void onFailure() {
        // Hiding the progress bar goes through runOnUiThread, so this callback may be invoked from
        // any thread; finish is called directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        finish();
    }

    @Override
    public void finish() {
        // super.finish runs first, and then the gift animations are applied to the closing
        // transition.
        super.finish();

        // 表示退出时的动画效果
        overridePendingTransition(R.anim.gift_enter, R.anim.gift_exit);
    }

}
