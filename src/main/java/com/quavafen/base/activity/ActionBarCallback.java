package com.quavafen.base.activity;

import android.view.View;

/**
 * 网页容器（Activity / Fragment）提供给JS接口(Platform)的操作
 */
public interface ActionBarCallback {

    /** 显示加载中 */
    void showLoading();

    /** 隐藏加载中 */
    void hideLoading();

    /** 重新加载当前页面 */
    void reloadPage();

    /** 注册关注的消息类型，消息到达时回调javascript:handleMessage() */
    void registerMessage(String message);

    /** 添加标题栏右侧菜单，view的tag是菜单的JSON */
    void addActionBarMenu(View menuView);

    /** 显示标题栏菜单 */
    void showMenuContainer();

    /** 刷新标题栏：清空菜单 */
    void refreshActionBar();
}
