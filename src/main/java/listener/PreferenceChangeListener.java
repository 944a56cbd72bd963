package listener;

import android.content.SharedPreferences;

import com.lorneno.remotecamera.fragment.SettingsFragmentNew;

/**
 * Refreshes the summary of the preference that changed, while SettingsFragmentNew is resumed.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsFragmentNew fragment;

    public PreferenceChangeListener(SettingsFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key means all preferences were cleared; no single summary is named then.
        if (key != null && fragment.isAdded()) {
            fragment.updateSummary(sharedPreferences, key);
        }
    }
}
