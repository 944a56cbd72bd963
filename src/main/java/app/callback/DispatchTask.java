/*
 * Plays one of many roles, chosen by the integer mode and by what sits in the three untyped slots
 * payload, target and data, whose meaning changes with mode. As a Volley network, performRequest
 * runs an HTTP stack with cache validation, pooled body reading and a retry loop. As a Glide
 * helper it decodes bitmaps and detects image types from a byte buffer, a rewindable stream or a
 * file descriptor, and it transcodes drawables to bytes. As an HttpCallback it handles JSON
 * replies for the call screen, account editing and the union-id lookup, and as an
 * IMqttActionListener it reports MQTT connect and publish outcomes to PahoMqttService. Every
 * branch casts the slots to the types its mode expects, so a slot holding anything else throws
 * ClassCastException.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;
import com.lorneno.remotecamera.mqtt.PahoMqttService;
import com.lorneno.remotecamera.setting.AccountEditActivity;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;


import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.listener.AccountEditClickListener;
import app.media.CommonUtils;
import app.callback2.MultiCallback;
import logging.Logger2;
import util.AppPrefUtils;
import http.HttpCallback;

import org.apache.log4j.Logger;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask implements ResourceTranscoder<Drawable, byte[]>, HttpCallback, IMqttActionListener {
    // Selects which role this instance plays in each of the callbacks below
    public int mode;
    /**
     * Holds a different object per mode: the ArrayPool for mode 3, the InputStreamRewinder for
     * mode 2, the MQTT client for mode 8, the result status for mode 7, the new username for mode
     * 10, or the activity for mode 11.
     */
    public Object payload;
    /**
     * Usually the party that receives the outcome: the CallActivity (mode 6), the
     * AccountEditClickListener (mode 10), the PahoMqttService (mode 8), or, for mode 11, the mode
     * 12 task that sent the request.
     */
    public Object target;
    /**
     * The BaseHttpStack for mode 0, the image header parser list for modes 1 and 3, the union id
     * for mode 11, the new password for mode 10, and the result text for mode 7.
     */
    public Object data;

    /**
     * General constructor; the caller must put into each slot the type that the chosen mode's
     * branches cast it to.
     */
    public DispatchTask(Object payload, Object data, Object target, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.data = data;
        this.target = target;
    }

    /**
     * Same slots in a different argument order; queryUserByUnionId uses it to build the mode 11
     * callback, with the union id as data, the calling task as target and the activity as payload.
     */
    public DispatchTask(int mode, String data, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.data = data;
    }

    @Override
    public final String toString() {
        // Only mode 7 has a custom form, resultStatus={...};memo={...};result={...}, built from
        // payload, target and data in that order; the builder and the result text are handed to
        // AppPrefUtils.appendToString to finish it.
        switch (this.mode) {
            case 7:
                return AppPrefUtils.appendToString(new StringBuilder("resultStatus={").append((String) this.payload)
                        .append("};memo={").append((String) this.target).append("};result={"), (String) this.data, "}");
            default:
                return super.toString();
        }
    }

    /**
     * Builds a mode 7 holder from a result map. Only the keys resultStatus, result and memo are
     * read, into payload, data and target, and other keys are ignored. A null map leaves all three
     * slots null, and each matched value must be a String or the cast throws.
     */
    public DispatchTask(Map map) {
        this.mode = 7;
        if (map != null) {
            for (String str : (Set<String>) map.keySet()) {
                if (TextUtils.equals(str, "resultStatus")) {
                    this.payload = (String) map.get(str);
                } else if (TextUtils.equals(str, "result")) {
                    this.data = (String) map.get(str);
                } else if (TextUtils.equals(str, "memo")) {
                    this.target = (String) map.get(str);
                }
            }
        }
    }

    /**
     * Mode 12 task for the union-id lookup. Target holds the log4j logger that the mode 11
     * callback writes to, and queryUserByUnionId later puts a preference editor into data.
     */
    public DispatchTask() {
        this.mode = 12;
        this.payload = "BindMobilePhone.class";
        this.target = Logger.getLogger(CommonUtils.class);
    }

    /**
     * Mode 3 image source backed by a file descriptor; the pool and the parser list are
     * null-checked here, so a missing one fails at construction rather than at decode time.
     */
    public DispatchTask(ParcelFileDescriptor parcelFileDescriptor, List list, ArrayPool bitmapPool) {
        this.mode = 3;
        Preconditions.checkNotNull(bitmapPool);
        this.payload = bitmapPool;
        Preconditions.checkNotNull(list);
        this.data = list;
        this.target = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
    }

    /**
     * Meant for the mode 12 task. It stores a default-preferences editor in data before posting,
     * because the mode 11 callback reaches both that editor and this task's logger through its
     * target. An empty union id sends nothing, a null one throws NullPointerException, and any
     * exception from the post is only printed.
     */
    public final void queryUserByUnionId(Activity activity, String str) {
        if (!str.equals("")) {
            this.data = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
            String queryuserbywebchatid = activity.getString(R.string.queryuserbywebchatid);
            HashMap hashMap = new HashMap();
            hashMap.put("wxunionid", str);
            try {
                com.bumptech.glide.HttpHelper.post(queryuserbywebchatid, hashMap, new DispatchTask(11, str, this, activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 2 image source backed by a stream. The rewinder wraps the stream with the same
     * ArrayPool, so getImageType and decode can each read it again from the start.
     */
    public DispatchTask(ArrayPool bitmapPool, InputStream stream, List list) {
        this.mode = 2;
        Preconditions.checkNotNull(bitmapPool);
        this.data = bitmapPool;
        Preconditions.checkNotNull(list);
        this.target = list;
        this.payload = new InputStreamRewinder(stream, bitmapPool);
    }

    /**
     * Decodes from whichever source the mode set up, rewinding first so an earlier header read
     * does not leave the source partway through. Any mode other than 1 or 2 is treated as the
     * file-descriptor source of mode 3.
     */
    public final Bitmap decode(BitmapFactory.Options options) throws IOException {
        switch (this.mode) {
            case 1:
                // Mode 1 keeps a ByteBuffer in payload; rewinding resets its position to zero
                // before it is wrapped as a stream.
                ByteBuffer buffer = ByteBufferUtil.rewind((ByteBuffer) this.payload);
                return BitmapFactory.decodeStream(ByteBufferUtil.toStream(buffer), null, options);
            case 2:
                return BitmapFactory.decodeStream(((InputStreamRewinder) this.payload).rewindAndGet(), null, options);
            default:
                return BitmapFactory.decodeFileDescriptor(((ParcelFileDescriptorRewinder) this.target).rewindAndGet()
                        .getFileDescriptor(), null, options);
        }
    }

    /**
     * Detects the format from the same sources that decode uses. The parser list and the pool sit
     * in different slots per mode: data and payload for mode 3, target and data for mode 2, and
     * only the list in data for mode 1.
     */
    public final ImageType getImageType() throws IOException {
        switch (this.mode) {
            case 1:
                return ImageHeaderParserUtils.getType((List<ImageHeaderParser>) this.data, ByteBufferUtil.rewind((ByteBuffer) this.payload));
            case 2:
                // Asks each parser in turn until one recognises the image.
                return ImageHeaderParserUtils.getType((List<ImageHeaderParser>) this.target,
                        ((InputStreamRewinder) this.payload).rewindAndGet(), (ArrayPool) this.data);
            default:
                return ImageHeaderParserUtils.getType((List<ImageHeaderParser>) this.data,
                        (ParcelFileDescriptorRewinder) this.target, (ArrayPool) this.payload);
        }
    }

    /**
     * Converts a drawable resource to bytes according to the drawable's type. A BitmapDrawable's
     * bitmap is rewrapped as a BitmapResource on the BitmapPool in payload and given to the bitmap
     * transcoder in data. A GifDrawable resource goes unchanged to the transcoder in target, and
     * any other drawable yields null.
     */
    @Override
    public final Resource<byte[]> transcode(Resource<Drawable> recyclableBitmap, Options options) {
        Drawable drawable = recyclableBitmap.get();
        if (drawable instanceof BitmapDrawable) {
            return ((ResourceTranscoder<Bitmap, byte[]>) this.data).transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(),
                    (BitmapPool) this.payload), options);
        } else if (drawable instanceof GifDrawable) {
            return ((ResourceTranscoder) this.target).transcode(recyclableBitmap, options);
        } else {
            return null;
        }
    }

    /**
     * Mode 0 network whose reusable read buffers come from a byte pool capped at 4096 bytes.
     */
    public DispatchTask(BaseHttpStack httpStack) {
        this(httpStack, new ByteArrayPool(4096));
    }

    /**
     * Both data and payload hold the stack; performRequest reads the stack from data and the pool
     * from target.
     */
    public DispatchTask(BaseHttpStack httpStack, ByteArrayPool bytePool) {
        this.mode = 0;
        this.data = httpStack;
        this.payload = httpStack;
        this.target = bytePool;
    }

    /**
     * Sends the request again and again until it succeeds or the retry policy gives up. Each pass
     * adds cache validation headers and executes the request, returning a NetworkResponse for a
     * 304 or any 2xx. A failure becomes an IOException that the catch block turns either into a
     * retry or into a thrown error. The start time is taken only once, so every reported time
     * includes all earlier attempts.
     */
    public final NetworkResponse performRequest(Request<?> request) throws VolleyError {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        while (true) {
            Collections.emptyList();
            HttpResponse httpResponse = null;
            byte[] responseBytes = null;
            try {
                Cache.Entry cacheEntry = request.getCacheEntry();
                Map map;
                if (cacheEntry == null) {
                    map = Collections.emptyMap();
                } else {
                    // Conditional request headers from the cached entry
                    HashMap hashMap = new HashMap();
                    String str = cacheEntry.etag;
                    if (str != null) {
                        hashMap.put("If-None-Match", str);
                    }
                    long lastModified = cacheEntry.lastModified;
                    // A lastModified of zero or less counts as unknown and sends no
                    // If-Modified-Since header. Otherwise the value is written in the HTTP date
                    // pattern, in GMT and with the US locale, so day and month names stay in
                    // English.
                    if (lastModified > 0L) {
                        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        hashMap.put("If-Modified-Since", dateFormat.format(new Date(lastModified)));
                    }
                    map = hashMap;
                }
                // The conditional headers go in as extra headers. If this call throws,
                // httpResponse stays null, and the catch block treats that as having no
                // connection.
                httpResponse = ((BaseHttpStack) this.data).executeRequest(request, map);
                int responseCode = httpResponse.getStatusCode();
                List headers = httpResponse.getHeaders();
                // A 304 returns at once without reading any body and marks the response as not
                // modified; with no cache entry its data is null.
                if (responseCode == 304) {
                    // Not modified: the cached body with the new headers.
                    return new NetworkResponse(304, cacheEntry == null ? null : cacheEntry.data, true,
                            SystemClock.elapsedRealtime() - elapsedRealtime, headers);
                }
                InputStream content = httpResponse.getContent();
                if (content != null) {
                    // The output stream is sized from the declared content length and takes its
                    // backing arrays from the shared pool.
                    PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream((ByteArrayPool) this.target, httpResponse.getContentLength());
                    // A pooled 1024-byte read buffer. The finally block closes the content stream,
                    // returns this buffer to the pool and closes the output stream even when
                    // reading throws, so pooled arrays are never lost.
                    byte[] buffer = ((ByteArrayPool) this.target).getBuf(1024);
                    try {
                        int count;
                        while ((count = content.read(buffer)) != -1) {
                            bytes.write(buffer, 0, count);
                        }
                        responseBytes = bytes.toByteArray();
                    } finally {
                        content.close();
                        ((ByteArrayPool) this.target).returnBuf(buffer);
                        bytes.close();
                    }
                } else {
                    // A response with no body still gets an empty array, so the error path below
                    // sees a non-null responseBytes whenever a response arrived and was fully
                    // read.
                    responseBytes = new byte[0];
                }
                long requestLifetime = SystemClock.elapsedRealtime() - elapsedRealtime;
                // Only slow requests are logged, meaning more than 3000 ms since the first
                // attempt.
                if (requestLifetime > 3000) {
                    VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]", request,
                            requestLifetime, responseBytes.length, responseCode, request.getRetryPolicy().getCurrentRetryCount());
                }
                // Any status outside 200..299 (304 has already returned) becomes an IOException,
                // so the catch block classifies it with responseBytes already set.
                if (responseCode < 200 || responseCode > 299) {
                    throw new IOException();
                }
                return new NetworkResponse(responseCode, responseBytes, false, SystemClock.elapsedRealtime() - elapsedRealtime, headers);
            } catch (IOException e) {
                MultiCallback pair;
                // A socket timeout is retried with the label socket. A malformed URL escapes as a
                // RuntimeException. No response at all throws NoConnectionError without any retry.
                if (e instanceof SocketTimeoutException) {
                    pair = new MultiCallback("socket", new TimeoutError());
                } else if (e instanceof MalformedURLException) {
                    throw new RuntimeException("Bad URL " + request.getUrl(), e);
                } else if (httpResponse == null) {
                    throw new NoConnectionError(e);
                } else {
                    int statusCode = httpResponse.getStatusCode();
                    VolleyLog.e("Unexpected response code %d for %s", Integer.valueOf(statusCode), request.getUrl());
                    // With a body, 401 and 403 are retried as auth failures and any other 4xx
                    // throws ClientError. Every status outside 400..499 throws ServerError: for
                    // example 503 is above 499. Neither throw is retried. With no body, because
                    // reading failed, a NetworkError is retried.
                    if (responseBytes != null) {
                        List errorHeaders = httpResponse.getHeaders();
                        NetworkResponse response = new NetworkResponse(statusCode, responseBytes, false,
                                SystemClock.elapsedRealtime() - elapsedRealtime, errorHeaders);
                        if (statusCode == 401 || statusCode == 403) {
                            pair = new MultiCallback("auth", new AuthFailureError(response));
                        } else if (statusCode < 400 || statusCode > 499) {
                            throw new ServerError(response);
                        } else {
                            throw new ClientError(response);
                        }
                    } else {
                        pair = new MultiCallback("network", new NetworkError());
                    }
                }
                // The request's retry policy decides what happens next. If retry() throws because
                // no attempts are left, a giveup marker is added and the error is thrown;
                // otherwise a retry marker is added and the loop runs again. In both markers the
                // label in primary names the cause.
                RetryPolicy retryState = request.getRetryPolicy();
                int timeout = request.getTimeoutMs();
                try {
                    retryState.retry((VolleyError) pair.secondary);
                } catch (VolleyError e3) {
                    request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", new Object[]{(String) pair.primary, Integer.valueOf(timeout)}));
                    throw e3;
                }
                request.addMarker(String.format("%s-retry [timeout=%s]", new Object[]{(String) pair.primary, Integer.valueOf(timeout)}));
            }
        }
    }

    @Override
    public final void onError(Exception exception) {
        switch (this.mode) {
            case 6:
                CallActivity callActivity = (CallActivity) this.target;
                String message = exception.getMessage();
                Logger2.logError("CallActivity", message, exception, callActivity);
                return;
            case 10:
                AccountEditClickListener accountEditClickListener = (AccountEditClickListener) this.target;
                String message2 = exception.getMessage();
                Logger2.logError("AccountEditActivity", message2, exception, accountEditClickListener.activity);
                CommonUtils.showMessageOnUiThread(accountEditClickListener.activity, "保存失败，请更换用户名和密码重试！");
                accountEditClickListener.activity.submitButton.setVisibility(View.VISIBLE);
                return;
            default:
                ((Logger) ((DispatchTask) this.target).target).error("BindMobilePhone.class" + exception.getMessage());
                return;
        }
    }

    @Override
    public final void onResponse(String str) throws JSONException {
        int i;
        switch (this.mode) {
            case 6:
                // Mode 6: a status other than success skips all parsing, but the mode 3 UI task is
                // still posted to the activity's UI thread afterwards.
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.getString("status").equals("success")) {
                    String string = jSONObject.getString("data");
                    JSONObject jSONObject2 = new JSONObject(string);
                    CallActivity callActivity = (CallActivity) this.target;
                    String str2 = "data:" + jSONObject2;
                    Logger2.logInfo("CallActivity", str2);
                    // Collect every distinct authid across all entries
                    int length = jSONObject2.length();
                    // The data field is itself a JSON string for an object keyed 0, 1 and so on.
                    // Each entry is a JSON string with an authinfo array of JSON strings, and each
                    // of those holds an authid. The list in payload is not cleared here, so ids
                    // from earlier replies on this instance remain.
                    for (i = 0; i < length; i++) {
                        String string2 = jSONObject2.getString(String.valueOf(i));
                        string2 = new JSONObject(string2).getString("authinfo");
                        JSONArray jSONArray = new JSONArray(string2);
                        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                            string2 = jSONArray.getString(i2);
                            string2 = new JSONObject(string2).getString("authid");
                            if (!((ArrayList) this.payload).contains(string2)) {
                                ((ArrayList) this.payload).add(string2);
                            }
                        }
                    }
                    // isLocalSwitched changes only when remote-monitor is present: it becomes true
                    // if send-sms is also present and false if not, and without remote-monitor it
                    // keeps its value.
                    if (((ArrayList) this.payload).contains("remote-monitor")) {
                        if (((ArrayList) this.payload).contains("send-sms")) {
                            callActivity.isLocalSwitched = true;
                        } else {
                            callActivity.isLocalSwitched = false;
                        }
                    }
                }
                ((CallActivity) this.target).runOnUiThread(new com.bumptech.glide.UiTask(3, this));
                return;
            case 10:
                JSONObject jSONObject3 = new JSONObject(str);
                // Mode 10: on success the username in payload and the password in data are saved
                // through the activity's preference editor, a success message is shown and
                // MainActivity is started. On failed the server's info text is logged and the form
                // is restored. Any other code does nothing.
                String string3 = jSONObject3.getString("code");
                if (string3.equals("success")) {
                    AccountEditClickListener accountEditClickListener = (AccountEditClickListener) this.target;
                    Logger2.logInfo("AccountEditActivity", "edit_mqtt_account_info success");
                    accountEditClickListener.activity.prefsEditor.putString(accountEditClickListener.activity.getString(R.string.key_username), (String) this.payload).apply();
                    accountEditClickListener.activity.prefsEditor.putString(accountEditClickListener.activity.getString(R.string.key_password), (String) this.data).apply();
                    CommonUtils.showMessageOnUiThread(accountEditClickListener.activity, "保存成功！");
                    accountEditClickListener.activity.startActivity(new Intent(accountEditClickListener.activity, MainActivity.class));
                } else if (string3.equals("failed")) {
                    String info = jSONObject3.getString("info");
                    AccountEditClickListener accountEditClickListener2 = (AccountEditClickListener) this.target;
                    String str3 = "edit_mqtt_account_info failed,error info:" + info;
                    Logger2.logInfo("AccountEditActivity", str3);
                    CommonUtils.showMessageOnUiThread(accountEditClickListener2.activity, "保存失败，请更换用户名和密码重试！");
                    accountEditClickListener2.activity.submitButton.setVisibility(View.VISIBLE);
                }
                return;
            default:
                // Mode 11 union-id lookup, where the number of records in data picks the next
                // screen. Zero records, or one record with an empty mobilenumber, opens
                // BindPhoneActivity. One record with a number stores it through the editor that
                // queryUserByUnionId put in the mode 12 task and opens CSJSplashActivity. Two or
                // more only log an error naming the union id, and a status other than success does
                // nothing.
                JSONObject jSONObject4 = new JSONObject(str);
                if (jSONObject4.getString("status").equals("success")) {
                    String string5 = jSONObject4.getString("data");
                    JSONObject jSONObject5 = new JSONObject(string5);
                    ((Logger) ((DispatchTask) this.target).target).info("BindMobilePhone.classdata:" + jSONObject5);
                    i = jSONObject5.length();
                    if (i == 0) {
                        ((Context) this.payload).startActivity(new Intent((Context) this.payload, BindPhoneActivity.class));
                    } else if (i == 1) {
                        // With exactly one record its key is 0, so the entry is read under the
                        // string "0".
                        String string6 = jSONObject5.getString(String.valueOf(0));
                        String string4 = new JSONObject(string6).getString("mobilenumber");
                        if (string4.equals("")) {
                            ((Context) this.payload).startActivity(new Intent((Context) this.payload, BindPhoneActivity.class));
                        } else {
                            ((SharedPreferences.Editor) ((DispatchTask) this.target).data).putString(((Context) this.payload).getString(R.string.mobile_number), string4).apply();
                            ((Context) this.payload).startActivity(new Intent((Context) this.payload, CSJSplashActivity.class));
                        }
                    } else if (i > 1) {
                        ((Logger) ((DispatchTask) this.target).target).error("BindMobilePhone.class查询异常，根据微信号wxunionid=" + ((String) this.data) + "查询出来多条记录");
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onSuccess(IMqttToken iMqttToken) {
        switch (this.mode) {
            case 8:
                PahoMqttService pahoMqttService = (PahoMqttService) this.target;
                String str = pahoMqttService.tag;
                MqttAndroidClient mqttAndroidClient = (MqttAndroidClient) this.payload;
                Log.i(str, "Connected to MQTT server for client: " + mqttAndroidClient.getClientId());
                pahoMqttService.clientMap.put(mqttAndroidClient.getClientId(), mqttAndroidClient);
                pahoMqttService.unsubscribe((String) this.data, mqttAndroidClient.getClientId());
                pahoMqttService.subscribe((String) this.data, mqttAndroidClient.getClientId(), 0);
                return;
            default:
                Log.i(((PahoMqttService) this.target).tag, "Published MQTT topic= " + ((String) this.payload) + " ，payload=" + ((String) this.data) + "，message successfully");
                return;
        }
    }

    @Override
    public final void onFailure(IMqttToken iMqttToken, Throwable th) {
        switch (this.mode) {
            case 8:
                PahoMqttService pahoMqttService = (PahoMqttService) this.target;
                Log.e(pahoMqttService.tag, "Failed to connect to MQTT server for client: " + ((MqttAndroidClient) this.payload).getClientId(), th);
                pahoMqttService.reconnect((MqttAndroidClient) this.payload);
                return;
            default:
                Log.e(((PahoMqttService) this.target).tag, "Failed to publish MQTT topic= " + ((String) this.payload) + " ，payload=" + ((String) this.data) + "， message", th);
                return;
        }
    }
}
