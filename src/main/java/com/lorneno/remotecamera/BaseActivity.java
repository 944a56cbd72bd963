/*
 * Shared base for screens that talk through EventBus: each instance registers in onCreate, and its
 * background-thread handlers filter incoming events so that only the matching client, or the
 * screen resumed last, passes them on to the overridable onClientReady and onMessage hooks.
 * Outgoing messages go the other way: they are stamped with the static client id loaded from
 * preferences and posted as PublishEvents. showAiAlarm turns a camera message into an alarm
 * dialog, naming the room from the stored room list. atScheduledTime runs a one-shot action at the
 * configured camera on or off time. The static clientId and currentActivity are shared by every
 * subclass instance.
 */
package com.lorneno.remotecamera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.detect.AiAlarmDialog;
import event.ClientReadyEvent;
import event.MessageEvent;
import event.PublishEvent;

import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base for activities that share the stored client id and exchange JSON messages. onCreate calls
 * EventBus.getDefault().register(this) and onDestroy calls unregister(this): keep them paired.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Always "BaseActivity", even in subclasses, because it is taken from BaseActivity.class
     * rather than getClass().
     */
    public final String logTag;
    public BaseActivity() {
        this.logTag = BaseActivity.class.getSimpleName();
    }

    /**
     * Static, so all screens see one value; each onCreate reloads it from preferences, falling
     * back to an empty string when none is stored.
     */
    public static String clientId;
    /**
     * Set in onResume and not reset anywhere in this class, so it holds the screen resumed last;
     * onEvent(MessageEvent) compares against it.
     */
    public static BaseActivity currentActivity;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * BACKGROUND delivery runs onClientReady off the main thread, so overrides that touch views
     * must switch to the UI thread; events carrying another client id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ClientReadyEvent e) {
        if (e.clientId.equals(clientId))
            onClientReady();
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void onClientReady() {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageEvent e) throws JSONException, IOException, InterruptedException {
        // Every registered screen gets the event; only the one in front handles it, so it runs once.
        BaseActivity activity = currentActivity;
        if (activity == this)
            activity.onMessage(e.message);
    }

    /**
     * Hook for subclasses, called off the main thread with the raw message text; empty here.
     */
    public void onMessage(String text){
    }

    /**
     * Only a "from" of "camera" raises the dialog; anything else returns quietly. Ringtone and
     * vibration preferences default to true. A missing "from", "ai_detected_class" or "topic_id"
     * key throws JSONException, which the outer catch rethrows unchanged through sneakyThrow, so
     * the caller gets a checked exception this method doesn't declare.
     */
    public final void showAiAlarm(JSONObject messageBody){
        try {
            String fromWho = messageBody.getString("from");
            if(fromWho.equals("camera")){
                String label = messageBody.getString("ai_detected_class");
                boolean playRingtone = this.preferences.getBoolean(getString(R.string.enable_ai_phone_ringtone_alarm), true);
                boolean vibrate = this.preferences.getBoolean(getString(R.string.enable_ai_vibrator_alarm), true);
                AiAlarmDialog aiAlarmDialog = new AiAlarmDialog(getApplicationContext(), this, "摄像头端AI");
                String topicId = messageBody.getString("topic_id");
                String roomNameKey = getResources().getString(R.string.key_room_list);
                String jsonListString = this.preferences.getString(roomNameKey,null);
                // A missing or empty stored list becomes an empty array, so the loop runs zero
                // times and the room name stays empty.
                if(jsonListString == null || jsonListString.equals(""))
                    jsonListString = "[]";
                String roomName = "";
                try
                {
                    JSONArray jsonArray = new JSONArray(jsonListString);
                    // The last entry whose topicid matches wins. Example:
                    // [{topicid:"a",room_name:"Hall"},{topicid:"a",room_name:"Yard"}] with
                    // topic_id "a" gives "Yard", and no match gives "".
                    for (int i=0,len = jsonArray.length(); i < len; i++) {
                        // A non-object entry throws ClassCastException, which the inner catch
                        // doesn't cover, so it escapes through the outer catch.
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        String itemTopicId = jsonObject.get("topicid").toString();
                        if (itemTopicId.equals(topicId)) {
                            roomName = jsonObject.get("room_name").toString();
                        }
                    }
                }catch (JSONException e)
                {
                    // A malformed list or an entry missing a key stops the scan here; the dialog
                    // still shows, with whatever name was found before the failure.
                    String errorMessage = " Failed to load room list: "+e.getMessage();
                    Log.e(logTag,errorMessage);
                }
                aiAlarmDialog.showAlarm(label,roomName,playRingtone,vibrate);
            }
        }catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * payload must be JSON object text, and any client_id key already in it is overwritten with
     * the static clientId. Unparseable payloads are logged and nothing is posted.
     */
    public final void sendMessage(String payload,String topic){
        try
        {
            JSONObject json = new JSONObject(payload);
            json.put("client_id",clientId);
            PublishEvent pe = new PublishEvent(clientId,topic, json.toString());
            EventBus.getDefault().post(pe);
        }catch (JSONException e)
        {
            Log.e(logTag,e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before register, so a handler that fires right after registration
        // finds them set.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        clientId = preferences.getString(getString(R.string.key_client_id), "");
        preferencesEditor = preferences.edit();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as the one onEvent(MessageEvent) hands messages to.
        currentActivity = this;
    }

    /**
     * The camera on/off schedule (setting.CameraOnOffActivity): when it is switched on, runs the action on this
     * screen at the next saved on (or off) time, once: camera_on (camera_off), cleared when the times are saved,
     * is set when it has run.
     */
    public final void atScheduledTime(boolean on, android.view.View view, Runnable action) {
        // The schedule switch defaults to off, so nothing is posted unless it was enabled.
        if (!preferences.getBoolean(getString(R.string.is_camera_on_off), false)) {
            return;
        }
        String done = getString(on ? R.string.camera_on : R.string.camera_off);
        Calendar now = Calendar.getInstance(), at = (Calendar) now.clone();
        // The stored hour and minute fall back to the default strings in resources, parsed as
        // ints.
        at.set(Calendar.HOUR_OF_DAY, preferences.getInt(getString(on ? R.string.camera_on_hour : R.string.camera_off_hour),
                Integer.parseInt(getString(on ? R.string.default_camera_on_hour : R.string.default_camera_off_hour))));
        at.set(Calendar.MINUTE, preferences.getInt(getString(on ? R.string.camera_on_minute : R.string.camera_off_minute),
                Integer.parseInt(getString(on ? R.string.default_camera_on_minute : R.string.default_camera_off_minute))));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // With seconds zeroed, a time equal to or before now rolls to tomorrow. Example: an on
        // time of 07:30 checked at 08:00 gives a 23.5-hour delay, while at 07:00 it gives 30
        // minutes.
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The runnable goes through the view's message queue, so the action runs on the main
        // thread.
        view.postDelayed(() -> {
            if (!isDestroyed() && !preferences.getBoolean(done, false)) {
                // The flag is written before the action runs, so a later run that finds it set
                // does nothing; nothing happens either if the screen was destroyed in the
                // meantime.
                preferences.edit().putBoolean(done, true).apply();
                action.run();
            }
        }, at.getTimeInMillis() - now.getTimeInMillis());
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
