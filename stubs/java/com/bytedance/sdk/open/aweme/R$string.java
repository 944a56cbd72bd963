// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme; served only from ByteDance's own
// repository): the ids of the SDK's SSL warning strings. The SDK's resources are not part of this build,
// so the ids name no resource and looking them up fails (the app's SSL warning then cancels the load).
package com.bytedance.sdk.open.aweme;

public final class R$string {
    public static final int aweme_open_ssl_error = 0;
    public static final int aweme_open_ssl_expired = 0;
    public static final int aweme_open_ssl_mismatched = 0;
    public static final int aweme_open_ssl_notyetvalid = 0;
    public static final int aweme_open_ssl_untrusted = 0;
    public static final int aweme_open_ssl_continue = 0;
    public static final int aweme_open_ssl_warning = 0;
    public static final int aweme_open_ssl_ok = 0;
    public static final int aweme_open_ssl_cancel = 0;

    private R$string() {
    }
}
