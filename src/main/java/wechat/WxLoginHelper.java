package wechat;

import android.content.Context;

import com.lorneno.remotecamera.wxapi.WXEntryActivity;

import org.apache.log4j.Logger;

/**
 * Holds what the WeChat login steps after WXEntryActivity need (androidx.room.NetworkTask kind 8): the
 * activity, for its preferences and to start the next screen, and a log4j logger.
 */
public final class WxLoginHelper {
    public final WXEntryActivity activity;
    public final Logger logger;

    public WxLoginHelper(WXEntryActivity activity, Context context) {
        this.activity = activity;
        // Configures log4j's file output, as the other screens do in onCreate.
        com.bumptech.glide.AppUtils.configureLog(context);
        this.logger = Logger.getLogger(WXEntryActivity.class);
    }
}
