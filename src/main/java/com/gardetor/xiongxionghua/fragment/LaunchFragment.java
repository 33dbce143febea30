/*
 * Splash screen that removes itself after a timeout and can show an ad image and a logo fetched
 * from app config. onCreateView enables full screen, starts the logo fetch, requests a splash ad
 * and posts a 3000 ms finish. When an ad loads, it cancels that timer and posts a new 3000 ms one.
 * finishSplash removes the fragment, notifies finishListener once and turns full screen off. It is
 * reached from either timer, from the skip text or from an ad click.
 */
package com.gardetor.xiongxionghua.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.AppConfigApi;
import com.quavafen.AppInfo;
import com.quavafen.ad.splash.AdInfo;
import com.quavafen.ad.splash.AdListener;
import com.quavafen.ad.splash.SplashAdManager;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.statistics.StatisticsReporter;

public class LaunchFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only on the UI thread after an ad loads. Until then, taps on the image are reported but
     * launch nothing.
     */
    private AdInfo adInfo;
    private ImageView adImage;
    private TextView skipText;

    private FragmentManager fragmentManager;
    private SplashFinishedListener finishListener;
    private boolean finished;

    /**
     * Bound to the looper of the thread that constructs the fragment. Both finish timers run there
     * and can be cancelled together.
     */
    private Handler handler = new Handler();
    /**
     * Disk caching with a 1000 ms fade-in, shared by the ad image and the logo.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    public void setFinishListener(SplashFinishedListener listener) {
        finishListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc, container, false);
        view.setOnClickListener(this);
        adImage = (ImageView) view.findViewById(R.id.image);
        skipText = (TextView) view.findViewById(R.id.tv_jump);
        logoImage = (ImageView) view.findViewById(R.id.iv_logo);
        skipText.setOnClickListener(this);
        adImage.setOnClickListener(this);
        // Full screen lasts for the splash only; finishSplash turns it off again.
        StatusBarUtil.enableFullScreen(getActivity());
        loadSplashInfo();
        SplashAdManager.getInstance().loadSplashAd(new AdListener() {
            @Override
            public void onAdLoaded(final AdInfo info) {
                // The result is dropped once the fragment is detached. Otherwise the views are
                // updated only on the UI thread through runOnUiThread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            skipText.setVisibility(View.VISIBLE);
                            adInfo = info;
                            ImageLoader.getInstance().displayImage(adInfo.getImgUrl(),
                                    adImage, displayOptions);
                            // Clearing the handler cancels the first timeout, so the ad gets a
                            // full 3000 ms from when it loads. For example, an ad loading at 1000
                            // ms moves the finish from 3000 ms to 4000 ms.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishSplash();
                                }
                            }, 3000);
                        }
                    });
                }
            }

            // When the ad fails, the timer posted below still ends the splash at 3000 ms.
            @Override
            public void onAdFailed(String errMsg) {

            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSplash();
            }
        }, 3000);
        return view;
    }

    /**
     * Filled by loadSplashInfo. Only the two image URLs are read afterwards.
     */
    private AppInfo splashInfo;

    private String adId;
    private String adLink;
    private String narrowImageUrl;
    private String wideImageUrl;

    private ImageView logoImage;

    // 按屏幕高宽比加载对应尺寸的logo图
    private void loadSplashInfo() {
        AppConfigApi.getInstance().fetchAppInfo(new AppConfigApi.AppInfoListener() {
            @Override
            public void onSuccess(AppInfo info) {
                splashInfo = info;
                // A null result leaves the logo as the layout defines it.
                if (splashInfo != null) {
                    adId = info.getAdId();
                    adLink = info.getAdLink();
                    narrowImageUrl = info.getSmallIcon();
                    wideImageUrl = info.getLargeIcon();
                    // Screen height divided by width. For example, 2340x1080 gives about 2.17,
                    // which is above 1.86 and picks the wide image; 1920x1080 gives about 1.78 and
                    // picks the narrow one.
                    float ratio = 1.0f * DensityUtils.getScreenHeight(getContext())
                            / DensityUtils.getScreenWidth(getContext()) * 1f;
                    if (ratio > 1.86) {
                        ImageLoader.getInstance().displayImage(wideImageUrl, logoImage, displayOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(narrowImageUrl, logoImage, displayOptions);
                    }
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    private void finishSplash() {
        // When no fragment manager is available, the removal is skipped, but the listener below is
        // still notified.
        try {
            fragmentManager = getFragmentManager();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .remove(LaunchFragment.this)
                    .commitAllowingStateLoss();
        }

        // Timers, skip and ad clicks can each reach this method. The flag makes sure onFinished
        // runs at most once, while the removal above may run more than once.
        if (!finished && finishListener != null) {
            finishListener.onFinished();
            finished = true;
        }
        StatusBarUtil.disableFullScreen(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image:
                // Reported on every tap on the image, whether or not an ad has loaded.
                StatisticsReporter.getInstance().reportServiceItem(null, "default", "click", "ad", -1);
                if (adInfo != null) {
                    JumpLauncher.launchUrlWithoutCallback(getActivity(), adInfo.getAction());
                    // Pending timers are cancelled before finishing, so none fires after the ad
                    // action has launched.
                    handler.removeCallbacksAndMessages(null);
                    finishSplash();
                }
                break;
            case R.id.tv_jump:
                finishSplash();
                break;
        }
    }

    public interface SplashFinishedListener {
        void onFinished();
    }

}
