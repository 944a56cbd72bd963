package com.bumptech.glide.manager;

import com.bumptech.glide.UiTask;
import com.lorneno.remotecamera.MainActivity;

import http.HttpCallback;
import logging.Logger2;

/**
 * The callback of a request the main screen sends through ServerRequestTask. A reply is logged; a
 * failure is logged and, when showDialog is set, the main screen shows the no-network toast
 * (UiTask case 8, which reads the screen from activity).
 */
public final class ServerRequestCallback implements HttpCallback {
    public final MainActivity activity;
    public final boolean showDialog;
    public final boolean retryOnFail;

    public ServerRequestCallback(MainActivity activity, boolean showDialog, boolean retryOnFail) {
        this.activity = activity;
        this.showDialog = showDialog;
        this.retryOnFail = retryOnFail;
    }

    @Override
    public void onResponse(String response) {
        Logger2.logInfo("MainActivity", response);
    }

    @Override
    public void onError(Exception e) {
        Logger2.logException("MainActivity", e.getMessage(), e, activity);
        if (showDialog) {
            activity.runOnUiThread(new UiTask(8, this));
        }
    }
}
