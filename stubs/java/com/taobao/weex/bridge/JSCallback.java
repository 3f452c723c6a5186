package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex SDK's callback: Weex hands one in for each JavaScript function that a
 * page passes to a module method.
 */
public interface JSCallback {
    /**
     * Unlike Weex's JSCallback, this stub has no invokeAndKeepAlive.
     */
    void invoke(Object data);
}
