/*
 * A Runnable whose key, extra and params fields mean different things depending on type. Type 0
 * comes from the Request/Response constructor. It hands the response to Volley's ExecutorDelivery
 * with an inline executor, so delivery happens on whichever thread calls run(); the optional extra
 * Runnable runs after that. Type 1 writes CloudFileActivity views, so it has to run on that
 * activity's UI thread. Any other type sends an HTTP post built from key and params, and a
 * CallbackDispatcher of kind 22 handles the reply.
 */
package app.remotecamera.net;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import app.callbacks.OrderClickListener;
import app.media.CallbackDispatcher;
import logging.Logger2;

import java.io.Serializable;
import java.util.Map;

/**
 * 按 type 执行的 Runnable：分发请求结果、显示 CloudFileActivity 的处理进度或提交订单请求。
 */
public final class DeliveryRunnable implements Runnable {
    public final int type;
    public final Comparable key;
    public final Object extra;
    public final Object params;

    /**
     * Used for type 1, where key is a directory name and params a file path. It is also used for
     * other types, where key is a URL, params a Map and extra an OrderClickListener.
     */
    public DeliveryRunnable(int type, String key, Object extra, Serializable params) {
        this.type = type;
        this.extra = extra;
        this.key = key;
        this.params = params;
    }

    public DeliveryRunnable(Request request, Response response, Runnable taskRunnable) {
        type = 0;
        key = request;
        params = response;
        extra = taskRunnable;
    }

    @Override
    public final void run() {
        switch(type) {
            case 0:
                // 在锁内取出监听器后分发结果或错误，再结束请求并执行附带的 Runnable。
                Request request = (Request) key;
                Response response = (Response) params;
                Runnable runnable = (Runnable) extra;

                // Volley's own delivery: the listener or error listener gets the result, then the
                // request is finished (or only marked, for an intermediate response).
                new ExecutorDelivery(Runnable::run).postResponse(request, response, null);

                // Runs only after postResponse has returned, because the inline executor finishes
                // delivery synchronously; null means there is nothing extra to run.
                if (runnable != null) {
                    runnable.run();
                }
                break;
            case 1:
                // CloudFileActivity 显示 AI 检测并上传的进度和完成提示。
                ((CloudFileActivity) extra).progressText.setText("正在处理目录" + key + "：开始AI检测并上传文件" + CloudFileActivity.getFileNameFromPath((String) params));
                // lastDownloadThumbUrl is compared with the bare file name, not the full path.
                if (CloudFileActivity.thumbnailLoading && CloudFileActivity.lastDownloadThumbUrl.equals(CloudFileActivity.getFileNameFromPath((String) params))) {
                    // A selectedPage of 0 reports that nothing was detected; any other value is
                    // shown as the count.
                    if (CloudFileActivity.selectedPage == 0) {
                        ((CloudFileActivity) extra).progressText.setText("AI检测并上传处理完成！没有发现目标检测结果!");
                    } else {
                        TextView progressText = ((CloudFileActivity) extra).progressText;
                        String progressTip =  "AI检测并上传处理完成！发现" + CloudFileActivity.selectedPage + "个目标检测结果,请到上一级目录查看";
                        String targetText = String.valueOf(CloudFileActivity.selectedPage);
                        SpannableString spannableString = new SpannableString(progressTip);
                        // Finds the count inside the tip so it can be coloured red. For
                        // selectedPage 5, the first '5' is the one after '发现', since the text
                        // before it has no digits.
                        int index = progressTip.indexOf(targetText);
                        if (index != -1) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), index, index + targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        progressText.setText(spannableString);
                    }
                    ((CloudFileActivity) extra).aiDetectButton.setText("开始AI检测");
                    // Flips queryRunning instead of setting it, so its new value depends on its
                    // state before this run.
                    CloudFileActivity.queryRunning = !CloudFileActivity.queryRunning;
                }
                break;
            default:
                try {
                    com.bumptech.glide.HttpHelper.post((String) key, (Map) params, new CallbackDispatcher(22, this));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, extra is cast to OrderClickListener only to supply the activity
                    // for the error report.
                    OrderClickListener listener = (OrderClickListener) extra;
                    Logger2.reportError("OrderActivity", e.getMessage(), e, listener.activity);
                }
                break;
        }
    }
}
