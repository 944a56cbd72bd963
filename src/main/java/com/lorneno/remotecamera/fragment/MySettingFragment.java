/*
 * Loads a preference screen from XML in onCreate, then uses the launching activity's intent extras
 * to set up the video resolution entry. When the alauth extra contains either of two feature tags,
 * the entry shows the stored resolution with a quality label and stays editable. Any other
 * non-null alauth pins the entry to the max_resolution extra and disables it. Without an alauth
 * extra, the entry keeps its state from the XML.
 */
package com.lorneno.remotecamera.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.lorneno.remotecamera.R;

import app.media.CommonUtils;

@SuppressWarnings("deprecation")
public class MySettingFragment extends PreferenceFragment {
	public SharedPreferences prefs;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mypreference);

		// The default shared preferences are the store this fragment's preferences write to, so
		// this read returns the user's saved values.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		String webchat_unionid = prefs.getString(getString(R.string.webchat_unionid), "");
		String phoneNumber = prefs.getString(getString(R.string.mobile_number), "");
		Intent intent = getActivity().getIntent();
		String max_resolution = intent.getStringExtra("max_resolution");
		String alauth = intent.getStringExtra("alauth");

		Preference key_video_resolution =
				findPreference(getString(R.string.key_video_resolution));

		if (alauth != null) {
			if (alauth.contains("remote-monitor") || alauth.contains("dashcam-record")) {
				String summary = prefs.getString(getString(R.string.key_video_resolution), getString(R.string.default_video_resolution));
				key_video_resolution.setDefaultValue(summary);
				key_video_resolution.setSummary("(" + CommonUtils.resolutionQualityLabel(summary) + ")");
				key_video_resolution.setEnabled(true);
			} else {
				key_video_resolution.setDefaultValue(max_resolution);
				key_video_resolution.setSummary("(标清)");
				key_video_resolution.setEnabled(false);
			}
		}
	}

}
