package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the Weex SDK's module base: Weex sets mWXSDKInstance before a page calls a
 * module's methods.
 */
public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
