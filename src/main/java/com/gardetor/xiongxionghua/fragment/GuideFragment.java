/*
 * Onboarding pager with three page layouts, a row of indicator dots and a start button that
 * becomes active only on the last page. onCreateView builds the pager with an inline adapter and
 * then calls onPageSelected(0) directly. After that, each page change goes through onPageSelected,
 * which updates the dots, reveals the page's animation layout and fades the start button in or
 * out. Tapping start writes config_is_first = false to the "badge" preferences and removes this
 * fragment.
 */
package com.gardetor.xiongxionghua.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardetor.xiongxionghua.R;
import com.quavafen.util.display.DensityUtils;

public class GuideFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The page count, page order and the last-page test in onPageSelected all come from this
     * array.
     */
    private int[] pageLayouts = {R.layout.bh, R.layout.bi, R.layout.bj};

    private ViewPager viewPager;
    private View startButton;
    private LinearLayout indicatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bb, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // With three pages and a limit of 2, every page stays within the offscreen range, so
        // swiping does not destroy pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageLayouts.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its view, because instantiateItem returns the inflated view
                // itself.
                return view.equals(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is inflated unattached and then added by hand, so it is both in the
                // container and returned as the page key.
                View view = getActivity().getLayoutInflater().inflate(pageLayouts[position], container, false);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(this);
        startButton = view.findViewById(R.id.start);
        startButton.setOnClickListener(this);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);
        // Sets up the first page (dot, animation) before any page change has fired.
        onPageSelected(0);
        return view;
    }

    private void updateIndicator(int index) {
        int count = indicatorLayout.getChildCount();
        // An index with no matching dot is ignored, for example when the indicator holds fewer
        // dots than there are pages.
        if (index < 0 || index >= count) {
            return;
        }
        // With index 1 and three dots, dot 1 gets ag and dots 0 and 2 get ai.
        for (int i = 0; i < count; i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(
                    i == index ? R.drawable.ag : R.drawable.ai);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                getActivity().getSharedPreferences("badge", android.content.Context.MODE_PRIVATE).edit().putBoolean("config_is_first", false).apply(); // 引导结束：首次运行完成，BadgeManager此后可弹图
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .remove(GuideFragment.this)
                        .commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
        boolean firstEntered = false;
        View view = viewPager.getChildAt(position);
        // If no child exists at that index, nothing is revealed and firstEntered stays false, so
        // the button shows without delay.
        if (view != null) {
            View animationLayout = view.findViewById(R.id.animation_layout);
            // The layout stays VISIBLE after its first display, so firstEntered is true only on
            // the first visit to a page. On that first visit to the last page, the button appears
            // after 2000 ms; on later visits it appears at once.
            firstEntered = !(animationLayout.getVisibility() == View.VISIBLE);
            animationLayout.setVisibility(View.VISIBLE);
        }
        // With three layouts, only position 2 passes this test. The button is made unclickable
        // while it is faded out.
        if (position >= pageLayouts.length - 1) {
            startButton.setClickable(true);
            startButton.animate().alpha(1).translationY(0).setStartDelay(firstEntered ? 2000 : 0);
        } else {
            startButton.setClickable(false);
            // Fades the button out while moving it down by 20 dp converted to pixels. The branch
            // above moves it back to 0.
            startButton.animate().alpha(0).translationY(DensityUtils.dpToPx(20f)).setStartDelay(0);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
