package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorneno.remotecamera.MainApplication;
import com.lorneno.remotecamera.R;

import java.util.HashMap;
import java.util.Timer;

import http.HttpCallback;
import logging.Logger2;

/**
 * App-wide helpers: QR-code bitmaps, the SMS request, view helpers, and the shared timers and
 * flag of the main and call screens.
 */
public final class AppHelper {
    /** The auto-open countdown timer of the main screen. */
    public static Timer autoOpenTimer;
    /** The two-tap unlock timer of the call screen. */
    public static Timer unlockTimer;
    /** Set while the recorder must ignore incoming audio samples. */
    public static boolean recordingSuspended;

    /** A black-on-white QR code of text, width by height pixels. Null if text cannot be encoded. */
    public static Bitmap qrCode(int width, int height, String text) {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Logger2.logException("QRCode", e.getMessage(), e, null);
            return null;
        }
    }

    /**
     * Sends SMS template templateCode with the code to phone, through the SMS service at
     * R.string.aliyun_send_sms. The reply is only logged.
     */
    public static void sendSms(String phone, String templateCode, String code) {
        String url = MainApplication.instance.getString(R.string.aliyun_send_sms);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("template", templateCode);
        params.put("code", code);
        HttpHelper.post(url, params, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                Logger2.logInfo("SendSms", response);
            }

            @Override
            public void onError(Exception e) {
                Logger2.logException("SendSms", e.getMessage(), e, null);
            }
        });
    }

    /** Removes view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** dp in pixels of the context's display, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
