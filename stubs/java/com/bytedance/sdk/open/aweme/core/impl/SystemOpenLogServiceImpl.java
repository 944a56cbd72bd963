// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme; served only from ByteDance's own
// repository): the log service that writes to the platform log.
package com.bytedance.sdk.open.aweme.core.impl;

import android.util.Log;

import com.bytedance.sdk.open.aweme.core.OpenLogService;

public class SystemOpenLogServiceImpl implements OpenLogService {
    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }
}
