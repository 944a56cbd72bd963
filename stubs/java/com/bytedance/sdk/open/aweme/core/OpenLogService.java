// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme; served only from ByteDance's own
// repository): the SDK's log service.
package com.bytedance.sdk.open.aweme.core;

public interface OpenLogService {
    void w(String tag, String message);
}
