/*
 * Builds the home screen in layers. A splash fragment covers everything at first, and its finish
 * starts a chain: the first-run guide, then an optional new-user web guide, then a mandatory-login
 * check that may cover the tabs with a login page. In parallel, the tab list from MainTabCache
 * becomes hidden pages plus one tab view each, and selectTab is the one place that shows a page.
 * The lists tabs and pages and the children of tabBar share one index. The static current field
 * lets showLoading and hideLoading reach the live instance from anywhere.
 */
package com.gardetor.xiongxionghua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.fragment.BaseFragment;
import com.gardetor.xiongxionghua.fragment.GuideFragment;
import com.gardetor.xiongxionghua.fragment.LaunchFragment;
import com.gardetor.xiongxionghua.fragment.MyFragment;
import com.gardetor.xiongxionghua.fragment.NewGuideFragment;
import com.gardetor.xiongxionghua.fragment.WebFragment;
import com.gardetor.xiongxionghua.fragment.X5WebFragment;
import com.gardetor.xiongxionghua.fragment.guide.NewUserGuide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.AppConfigApi;
import com.quavafen.LoginFragment;
import com.quavafen.account.service.AccountManager;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.push.action.BadgeHandler;
import com.quavafen.quavafen.GlobalEventBus;
import com.quavafen.quavafen.MainService;
import com.quavafen.statistics.StatisticsReporter;
import com.quavafen.statistics.TrackingKeys;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页：开屏 -> 引导 -> 服务端下发的tab（web / my）
 */
public class MainActivity extends FragmentActivity {

    /**
     * Carries a jump target, read both in onCreate and in onNewIntent.
     */
    private static final String EXTRA_JUMP_STRING = "extra_jump_string";

    /**
     * 当前的首页实例，供静态的showLoading/hideLoading使用
     */
    private static MainActivity current;

    /**
     * The loading view over the page area, toggled through the static showLoading and hideLoading.
     */
    private View loadingView;
    private LinearLayout tabBar;
    /**
     * Stays null until buildTabs runs, which is how refreshBadges and applyJump tell that the tabs
     * are not built yet.
     */
    private ArrayList<ServiceItemInfo> tabs;
    private final ArrayList<BaseFragment> pages = new ArrayList<>();
    /**
     * -1 means no page is selected yet.
     */
    private int currentTab = -1;
    /**
     * Stays -1 when the server sends no "my" tab, so a slide-menu broadcast then selects nothing.
     */
    private int mineTab = -1;
    /**
     * Holds a jump that arrives before the tabs exist, until buildTabs applies it.
     */
    private String pendingJump;

    /**
     * The badge action refreshes the badges. The only other registered action is
     * handle_slide_menu, which selects the "my" tab unless its close_slide_menu extra is true.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BadgeHandler.UPDATE_BADGE_ACTION.equals(intent.getAction())) {
                refreshBadges();
            } else if (!intent.getBooleanExtra("close_slide_menu", false)) {
                // handle_slide_menu：显示“我的”
                selectTab(mineTab);
            }
        }
    };

    /**
     * 在页面区域上显示加载中
     */
    public static void showLoading() {
        setLoadingVisible(true);
    }

    public static void hideLoading() {
        setLoadingVisible(false);
    }

    /**
     * Reads current once, so the runnable keeps this activity even if onDestroy clears the field
     * later. Posting to the UI thread lets callers use any thread. With no live activity the call
     * does nothing.
     */
    private static void setLoadingVisible(final boolean visible) {
        final MainActivity activity = current;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 页面每次都重新搭建，不恢复旧的fragment
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Set early so that showLoading works as soon as the layout exists.
        current = this;
        loadingView = findViewById(R.id.main_loading);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        pendingJump = getIntent().getStringExtra(EXTRA_JUMP_STRING);

        startService(new Intent(this, MainService.class).addCategory("category_main").setAction("action_main_activity_create"));
        IntentFilter filter = new IntentFilter(BadgeHandler.UPDATE_BADGE_ACTION);
        filter.addAction("handle_slide_menu");
        // Unregistered in onDestroy, which keeps registration and unregistration paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        LaunchFragment splash = new LaunchFragment();
        splash.setFinishListener(new LaunchFragment.SplashFinishedListener() {
            @Override
            public void onFinished() {
                showGuides();
            }
        });
        // The splash's finish listener is the only thing that starts the guide and login chain.
        showOverlay(R.id.main_top, splash);

        // The switch result goes into the static state of both web fragment types. On error
        // nothing is set.
        AppConfigApi.getInstance().fetchMineIconSwitch(new AppConfigApi.BooleanListener() {
            @Override
            public void onResult(boolean result) {
                WebFragment.setIconOpenState(result);
                X5WebFragment.setIconOpen(result);
            }

            @Override
            public void onError(String msg) {
            }
        });
        // Runs at the same time as the splash, so buildTabs may run before or after the guides
        // finish. On failure no tabs are built.
        MainTabCache.getInstance().loadTabs(new MainTabCache.TabCallback() {
            @Override
            public void onSuccess(ArrayList<ServiceItemInfo> serviceItemList) {
                buildTabs(serviceItemList);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * 开屏结束后：首次启动显示引导页；服务端打开开关时显示新手引导网页；之后检查强制登录
     */
    private void showGuides() {
        // 首次运行的标记 config_is_first：引导页结束时写为false（BadgeManager也读它）
        if (getSharedPreferences("badge", MODE_PRIVATE).getBoolean("config_is_first", true)) {
            showOverlay(R.id.main_top, new GuideFragment());
        }
        // Every branch of this callback leads to checkMandatoryLogin: at once on error or when the
        // guide is off, otherwise when the guide is dismissed. The isFinishing check keeps
        // fragments out of a closing activity.
        NewUserGuide.getInstance().requestGuideSwitch(new NewUserGuide.GuideCallback() {
            @Override
            public void onResult(boolean isEnable, String guideUrl, int hasHead) {
                if (isEnable && !TextUtils.isEmpty(guideUrl) && !isFinishing()) {
                    NewGuideFragment guide = NewGuideFragment.newInstance(guideUrl, hasHead);
                    guide.setListener(new NewGuideFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            checkMandatoryLogin();
                        }
                    });
                    showOverlay(R.id.main_overlay, guide);
                } else {
                    checkMandatoryLogin();
                }
            }

            @Override
            public void onError(String message) {
                checkMandatoryLogin();
            }
        });
    }

    /**
     * 服务端要求强制登录且未登录时，在tab上盖一层登录网页
     */
    private void checkMandatoryLogin() {
        // The login overlay appears only when the server requires login and no user is logged in.
        // On error nothing is shown.
        AppConfigApi.getInstance().fetchMandatoryLogin(new AppConfigApi.LoginSwitchListener() {
            @Override
            public void onResult(boolean result, String url) {
                if (result && !AccountManager.getInstance().isLoggedIn() && !isFinishing()) {
                    showOverlay(R.id.main_overlay, LoginFragment.newInstance(url));
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 盖在tab上：开屏和引导页在最上层（main_top），新手引导网页和登录网页在其下（main_overlay），依次显示
     */
    private void showOverlay(int container, Fragment fragment) {
        // commitAllowingStateLoss keeps a callback that arrives after onSaveInstanceState from
        // throwing.
        getSupportFragmentManager().beginTransaction().add(container, fragment).commitAllowingStateLoss();
    }

    /**
     * 按 launchParams.tab 建页面：web（useX5时用X5内核）、my；其他类型不显示
     */
    private void buildTabs(ArrayList<ServiceItemInfo> serviceItemList) {
        // Tabs are built once: a later callback is ignored. A null list leaves tabs null, so a
        // pending jump keeps waiting.
        if (tabs != null || serviceItemList == null) {
            return;
        }
        tabs = new ArrayList<>();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (ServiceItemInfo item : serviceItemList) {
            JSONObject params = null;
            try {
                // Each item's value is a JSON string. If it fails to parse, params stays null, tab
                // becomes "" and the item is skipped.
                params = new JSONObject(item.getValue()).optJSONObject("launchParams");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String tab = params != null ? params.optString("tab") : "";
            // Positions count only accepted items. For example, for [web, unknown, my] the web
            // page gets 0 and the my page gets 1, so mineTab is 1.
            final int position = tabs.size();
            BaseFragment page;
            if ("web".equals(tab)) {
                // params cannot be null here, because tab can only be "web" when params was read.
                page = params.optBoolean("useX5") ? X5WebFragment.newInstance(item, position) : WebFragment.newInstance(item, position);
            } else if ("my".equals(tab)) {
                page = MyFragment.newInstance(item, position);
                mineTab = position;
            } else {
                continue;
            }
            // Each page starts hidden and not user-visible. selectTab alone shows a page and sets
            // its hint.
            page.setUserVisibleHint(false);
            transaction.add(R.id.main_pages, page).hide(page);
            tabs.add(item);
            pages.add(page);

            View tabView = getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
            ImageLoader.getInstance().displayImage(item.getIcon(), (ImageView) tabView.findViewById(R.id.icon));
            ImageLoader.getInstance().displayImage(item.getAf_icon(), (ImageView) tabView.findViewById(R.id.icon_af));
            ((TextView) tabView.findViewById(R.id.title)).setText(item.getName());
            // The final position ties each tab view to the same index in tabs and pages.
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            tabBar.addView(tabView);
        }
        // All pages are committed in one transaction before the first tab is shown. With no
        // accepted items, selectTab(0) is out of range and does nothing.
        transaction.commitAllowingStateLoss();
        selectTab(0);
        refreshBadges();
        if (pendingJump != null) {
            // pendingJump is cleared first. Since tabs is now non-null, applyJump will not store
            // the jump again.
            final String jump = pendingJump;
            pendingJump = null;
            // 等页面建好（tabName已读出）再匹配
            tabBar.post(new Runnable() {
                @Override
                public void run() {
                    applyJump(jump);
                }
            });
        }
    }

    private void onTabClick(int index) {
        ServiceItemInfo item = tabs.get(index);
        // Reports the click with the tab's index. A badge for the tab is then passed to
        // updateBadge, and the badges are redrawn.
        StatisticsReporter.getInstance().reportServiceItem(item, TrackingKeys.EventKeys.PageKeys.mainPage,
                TrackingKeys.EventKeys.ViewStateKeys.click, TrackingKeys.EventKeys.ActionKeys.mainTab, index);
        BadgeInfo badge = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, item.getAction(), item.getValue());
        if (badge != null) {
            BadgeManager.getInstance().updateBadge(BadgeManager.BadgeType.MAIN_TAB, badge);
            refreshBadges();
        }
        selectTab(index);
    }

    private void selectTab(int index) {
        // Reselecting the current tab, -1 (no "my" tab, or a jump that matched nothing) and
        // out-of-range indexes are all ignored.
        if (index == currentTab || index < 0 || index >= pages.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old page is hidden, loses its visible hint and its tab view is deselected before
        // currentTab moves, so only one page is ever shown.
        if (currentTab >= 0) {
            pages.get(currentTab).setUserVisibleHint(false);
            transaction.hide(pages.get(currentTab));
            tabBar.getChildAt(currentTab).setSelected(false);
        }
        currentTab = index;
        transaction.show(pages.get(index)).commitAllowingStateLoss();
        pages.get(index).setUserVisibleHint(true);
        tabBar.getChildAt(index).setSelected(true);
    }

    /**
     * 在tab上显示角标：有状态的显示（有文字时显示文字，否则是红点）
     */
    private void refreshBadges() {
        // Before the tabs exist the loop does nothing, so an early badge broadcast changes
        // nothing.
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            BadgeInfo badge = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, tabs.get(i).getAction(), tabs.get(i).getValue());
            // A badge counts only when its state is not STATE_NONE. Otherwise its text is cleared
            // and its view hidden.
            boolean show = badge != null && badge.getState() != BadgeInfo.STATE_NONE;
            TextView badgeView = (TextView) tabBar.getChildAt(i).findViewById(R.id.badge);
            badgeView.setText(show ? badge.getText() : null);
            badgeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * extra_jump_string：先找value相同的tab，否则交给各页面的bindServiceItem，接受的页面被选中
     */
    private void applyJump(String jump) {
        if (jump == null) {
            return;
        }
        if (tabs == null) {
            // A jump that arrives before the tabs replaces any earlier pending one.
            pendingJump = jump;
            return;
        }
        // The probe item carries only the jump as its value. indexOf matches it against the tabs
        // using ServiceItemInfo.equals.
        ServiceItemInfo item = new ServiceItemInfo();
        item.setValue(jump);
        int index = tabs.indexOf(item);
        // Runs only when no tab matched, and stops at the first page whose bindServiceItem accepts
        // the item. If none accepts it, index stays -1 and selectTab ignores it.
        for (int i = 0; index < 0 && i < pages.size(); i++) {
            if (pages.get(i).bindServiceItem(item)) {
                index = i;
            }
        }
        selectTab(index);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        applyJump(intent.getStringExtra(EXTRA_JUMP_STRING));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 首页回到最上层：让 MainDialogHandler 重试等待中的首页弹窗
        GlobalEventBus.getInstance().sendEvent(110000);
    }

    @Override
    public void onBackPressed() {
        // The shown page can take the back press, for example to go back inside itself.
        if (currentTab >= 0 && pages.get(currentTab).shouldInterceptBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the shown page receives activity results.
        if (currentTab >= 0) {
            pages.get(currentTab).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Cleared only if it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
