/*
 * Settings screen built from an XML preference tree, whose summaries mirror the values saved in
 * the default shared preferences. onCreatePreferences inflates the tree and caches the
 * max_resolution and alauth intent extras. onResume registers changeListener, refreshes the
 * summaries, then gates the video resolution entry on those extras; onPause unregisters the
 * listener, so it is active only while the screen is in the foreground. updateSummary rebuilds a
 * single key's summary and is reached from onPreferenceClick. isLoopTimeValid checks that the
 * loop-recording length is a whole multiple of the single-clip length before that summary is
 * shown.
 */
package com.lorneno.remotecamera.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import listener.PreferenceChangeListener;

import com.lorneno.remotecamera.R;

import app.media.CommonUtils;

public class SettingsFragmentNew extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

  /**
   * Assigned in onCreatePreferences and later read by onResume's resolution gating and by
   * onPreferenceClick.
   */
  public SharedPreferences preferences;
  /**
   * Intent extras are cached at creation so onResume can reapply the resolution gating on each
   * return to the screen; either is null when its extra is absent.
   */
  public String maxResolution, alAuth;

  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.root_preferences, rootKey);

    preferences = PreferenceManager.getDefaultSharedPreferences(
        getActivity().getApplicationContext());

    String webchat_unionid = preferences.getString(getString(R.string.webchat_unionid), "");
    String phoneNumber = preferences.getString(getString(R.string.mobile_number), "");
    Intent intent = getActivity().getIntent();
    maxResolution = intent.getStringExtra("max_resolution");
    alAuth = intent.getStringExtra("alauth");
  }

  @Override
  public final void onPause() {
    // Unregistering here balances the registration in onResume, so the listener sees changes only
    // while this fragment is resumed.
    super.onPause();
    getPreferenceScreen()
        .getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(changeListener);
  }

  /**
   * Multiplies the stored loop value by 60 and compares it with the clip length, which is read as
   * an integer unchanged; the result is valid only if the loop is at least one clip long and an
   * exact multiple of it. Example: loop "1" and clip "30" give 60 % 30 == 0 and 60 >= 30, so true;
   * clip "45" gives 60 % 45 = 15, so false. A non-numeric string throws NumberFormatException, and
   * a clip of "0" makes the modulo throw ArithmeticException.
   */
  public final boolean isLoopTimeValid(SharedPreferences preferences) {
    String loop_time_str = String.valueOf(
        Double.parseDouble(
            preferences.getString(
                getString(
                    R.string.key_loop_record_video_time), getString(
                R.string.default_loop_record_video_time))) * 60);

    // intValue truncates toward zero, so "1.25" gives 75 and "0.01" gives 0.6, which becomes 0 and
    // then fails the >= test against any positive clip length.
    int loop_time = Double.valueOf(loop_time_str).intValue();

    int record_time = Integer.parseInt(preferences.getString(
        getString(
            R.string.record_video_minutes), getString(
            R.string.default_record_video_minutes)));

    return (loop_time % record_time == 0) && (loop_time >= record_time);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Registration is paired with the unregistration in onPause, and both use the same
    // changeListener instance so that removal matches.
    SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
    sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);

    // update summary for key_volume_for_camera_side
    String key_volume_for_camera_side = getString(R.string.key_volume_for_camera_side);
    String def_key_volume_for_camera_side =
        getString(R.string.default_volume_for_camera_side);

    // Volume is stored as an int, unlike the string-valued entries below, so it is read with
    // getInt and its string default is parsed first; a non-numeric default resource would throw
    // NumberFormatException.
    int volume = sharedPreferences.getInt(key_volume_for_camera_side,
        Integer.valueOf(def_key_volume_for_camera_side)
    );

    findPreference(key_volume_for_camera_side).setSummary(String.valueOf(volume));

    // Each switch summary shows the yes or no string for the stored flag, with an unset flag read
    // as true.
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_monitor_use_front));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_ai_phone_ringtone_alarm));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_ai_vibrator_alarm));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_camera_auto_stop_play));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_record_sound));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_camera_use_front));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_auto_record_video_for_camera));
    updateBooleanSummary(sharedPreferences, getString(R.string.enable_show_watermark));

    // String-valued entries show their stored text, falling back to the matching default resource
    // when the key has never been saved.
    updateStringSummary(sharedPreferences, getString(R.string.record_video_minutes),
        getString(R.string.default_record_video_minutes)
    );
    updateStringSummary(sharedPreferences, getString(R.string.key_ai_detect_interval_time),
        getString(R.string.default_ai_detect_interval_time)
    );
    updateStringSummary(sharedPreferences, getString(R.string.key_ai_send_notice_interval_time),
        getString(R.string.default_ai_send_notice_interval_time)
    );
    updateStringSummary(sharedPreferences, getString(R.string.key_upload_image_interval_time),
        getString(R.string.default_upload_image_interval_time)
    );
    updateStringSummary(sharedPreferences, getString(R.string.key_video_encode),
        getString(R.string.default_encode)
    );
    updateStringSummary(sharedPreferences, getString(R.string.key_alarm_min_available_Space_size),
        getString(R.string.default_alarm_min_available_Space_size)
    );

    // The loop-time summary is refreshed only when isLoopTimeValid passes, so an invalid
    // combination leaves whatever summary was there before. A parse or division failure is
    // swallowed so the summaries below are still updated.
    try {
      if (isLoopTimeValid(sharedPreferences)) {
        updateStringSummary(sharedPreferences,
            getString(R.string.key_loop_record_video_time),
            getString(R.string.default_loop_record_video_time)
        );
      }
    } catch (Exception ignore) {
    }

    updateStringSummary(
        sharedPreferences, getString(R.string.key_video_frame_rate),
        getString(R.string.default_video_frame_rate)
    );

    updateStringSummary(
        sharedPreferences, getString(R.string.key_video_resolution),
        getString(R.string.default_video_resolution)
    );

    updateStringSummary(
        sharedPreferences, getString(R.string.key_ai_video_resolution),
        getString(R.string.default_ai_video_resolution)
    );

    updateStringSummary(
        sharedPreferences,
        getString(R.string.key_delay_to_black_screen_time),
        getString(R.string.default_delay_to_black_screen_time)
    );

    Preference key_video_resolution =
        findPreference(getString(R.string.key_video_resolution));

    // Without alAuth (e.g. back from another settings screen) the generic summary and the XML's
    // disabled state remain.
    if (alAuth != null) {

      // Either feature tag makes the entry editable, with a summary of the form "(label)" built by
      // CommonUtils.resolutionQualityLabel from the stored resolution. Any other value sets the
      // default to the max_resolution extra, shows a fixed label and disables the entry.
      if (alAuth.contains("remote-monitor") || alAuth.contains("dashcam-record")) {
        String summary = preferences.getString(getString(R.string.key_video_resolution),
                getString(R.string.default_video_resolution)
        );
        key_video_resolution.setDefaultValue(summary);
        key_video_resolution.setSummary("(" + CommonUtils.resolutionQualityLabel(summary) + ")");
        key_video_resolution.setEnabled(true);
      } else {
        key_video_resolution.setDefaultValue(maxResolution);
        key_video_resolution.setSummary("流畅");
        key_video_resolution.setEnabled(false);
      }
    }
  }

  /**
   * Built at field initialization with this fragment as its argument; the single instance is what
   * onResume registers and onPause unregisters.
   */
  public final PreferenceChangeListener changeListener = new PreferenceChangeListener(this);

  /**
   * An unset key reads as true, so a switch that was never saved shows the yes string.
   * findPreference returns null for a key that is not in the XML tree, which would throw here.
   */
  public final void updateBooleanSummary(SharedPreferences sharedPreferences, String key) {
    findPreference(key).setSummary(sharedPreferences.getBoolean(key, true)
        ? getString(R.string.yes) : getString(R.string.no)
    );
  }

  /**
   * Shows the raw stored string, or the given default when the key is unset.
   */
  public final void updateStringSummary(SharedPreferences sharedPreferences, String key,
      String default_value) {
    findPreference(key).setSummary(sharedPreferences.getString(key, default_value));
  }

  /**
   * Dispatches on the key to rebuild one summary; a key matching no branch leaves the preference
   * untouched. The first four switch keys read an unset value as false, and the next four read it
   * as true.
   */
  public final void updateSummary(SharedPreferences preferences, String key) {
    Preference preference = findPreference(key);

    if (key.equals(getString(R.string.enable_camera_use_front))
        || key.equals(getString(R.string.enable_ai_phone_ringtone_alarm))
        || key.equals(getString(R.string.enable_ai_vibrator_alarm))
        || key.equals(getString(R.string.enable_monitor_use_front))
    ) {
      preference.setSummary(
          preferences.getBoolean(key, false) ?
              getString(R.string.yes) : getString(R.string.no)
      );
    } else if (key.equals(getString(R.string.enable_camera_auto_stop_play))
        || key.equals(getString(R.string.enable_show_watermark))
        || key.equals(getString(R.string.enable_record_sound))
        || key.equals(getString(R.string.enable_auto_record_video_for_camera))
    ) {
      preference.setSummary(
          preferences.getBoolean(key, true) ?
              getString(R.string.yes) : getString(R.string.no)
      );
    } else if (key.equals(getString(R.string.record_video_minutes))) {
      preference.setSummary(
          preferences.getString(key,
              getString(R.string.default_record_video_minutes)
          )
      );
    } else if (key.equals(getString(R.string.key_ai_detect_interval_time))) {
      preference.setSummary(
          preferences.getString(key,
              getString(R.string.default_ai_detect_interval_time)
          )
      );
    } else if (key.equals(
        getString(R.string.key_ai_send_notice_interval_time))) {
      preference.setSummary(
          preferences.getString(key,
              getString(R.string.default_ai_send_notice_interval_time)
          )
      );
    } else if (key.equals(getString(R.string.key_upload_image_interval_time))) {
      preference.setSummary(
          preferences.getString(key,
              getString(R.string.default_upload_image_interval_time)
          )
      );
    } else if (key.equals(getString(
        R.string.key_volume_for_camera_side))) {
      // The only int-valued key, read with getInt to match how onResume reads it.
      preference.setSummary(
          String.valueOf(
              preferences.getInt(key,
                  Integer.valueOf(getString(R.string.default_volume_for_camera_side))
              )
          )
      );
    } else if (key.equals(getString(R.string.key_video_resolution))) {
      preference.setSummary(
          preferences.getString(key, getString(R.string.default_video_resolution))
      );
    } else if (key.equals(getString(R.string.key_ai_video_resolution))) {
      preference.setSummary(
          preferences.getString(key, getString(R.string.default_ai_video_resolution))
      );
    } else if (key.equals(getString(R.string.key_video_encode))) {
      preference.setSummary(
          preferences.getString(key, getString(R.string.default_encode))
      );
    } else if (key.equals(getString(R.string.key_loop_record_video_time))) {
      // An invalid loop length raises a long toast and keeps the previous summary; for example,
      // loop "1" with clip "45" takes this branch.
      if (!isLoopTimeValid(preferences)) {
        Toast.makeText(
            getActivity().getApplicationContext(),
            "循环录制时长必须是单个视频录制时长的倍数！", Toast.LENGTH_LONG
        ).show();
      } else {
        preference.setSummary(
            preferences.getString(key, getString(R.string.default_loop_record_video_time))
        );
      }
    } else if (key.equals(getString(R.string.key_video_frame_rate))) {
      preference.setSummary(
          preferences.getString(key, getString(R.string.default_video_frame_rate))
      );
    } else if (key.equals(getString(
        R.string.key_alarm_min_available_Space_size))) {
      preference.setSummary(
          preferences.getString(key,
              getString(R.string.default_alarm_min_available_Space_size)
          )
      );
    } else if (key.equals(getString(R.string.key_delay_to_black_screen_time))) {
      preference.setSummary(
          preferences.getString(key,
              getString(R.string.default_delay_to_black_screen_time)
          )
      );
    }
  }

  /**
   * Refreshes the clicked preference from the preferences field; returning false lets the
   * preference's default click handling, such as opening its dialog, continue.
   */
  @Override
  public final boolean onPreferenceClick(Preference preference) {
    String key = preference.getKey();
    updateSummary(preferences, key);
    return false;
  }
}
