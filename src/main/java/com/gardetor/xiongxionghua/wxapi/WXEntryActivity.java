/*
 * Subclasses WXCallbackActivity without adding anything, so all behavior comes from that
 * superclass.
 */
package com.gardetor.xiongxionghua.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
