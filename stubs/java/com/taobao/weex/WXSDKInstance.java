package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the Weex SDK, which isn't served: the page instance that Weex makes on the
 * Context it renders in.
 */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
