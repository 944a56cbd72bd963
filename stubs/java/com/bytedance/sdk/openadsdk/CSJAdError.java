// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk; an ad service served only from
// ByteDance's own repository): a load or render error.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
