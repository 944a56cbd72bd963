package app.listener;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.setting.CameraOnOffActivity;
import com.lorneno.remotecamera.setting.HabitActivity;

import app.media.CommonUtils;

public final class CameraOnOffClickListener implements View.OnClickListener {
	public final int action;
	public final CameraOnOffActivity activity;
	public CameraOnOffClickListener(CameraOnOffActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// 0 and 1 return to HabitActivity. 2 picks the camera-off time, and any other value picks
		// the camera-on time.
		switch (action) {
			case 0: goBack();
				break;
			case 1: goBack();
				break;
			case 2: pickOffTime();
				break;
			default: pickOnTime();
		}
	}
	/**
	 * Returns to HabitActivity
	 */
	private void goBack() {
		Intent intent = new Intent(activity, HabitActivity.class);activity.startActivity(intent);
		activity.finish();
	}
	/**
	 * Opens a time picker for the camera-off time
	 */
	private void pickOffTime() {
		// Set before the dialog opens so the shared time listener knows which time is being
		// chosen.
		activity.pickingOffTime = true;
		// A cancelled or rejected on-time pick must not make this pick an on time too.
		activity.pickingOnTime = false;
		// Opens at the current time in 24-hour mode.
		TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
				TimePickerDialog.THEME_HOLO_LIGHT, new CameraOnOffTimeSetListener(activity),
				CommonUtils.currentHour(), CommonUtils.currentMinute(), true);
		timePickerDialog.show();
	}
	/**
	 * Opens a time picker for the camera-on time
	 */
	private void pickOnTime() {
		// Set before the dialog opens so the shared time listener stores a camera-on time.
		activity.pickingOnTime = true;
		activity.pickingOffTime = false;
		TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
				TimePickerDialog.THEME_HOLO_LIGHT, new CameraOnOffTimeSetListener(activity),
				CommonUtils.currentHour(), CommonUtils.currentMinute(), true);
		timePickerDialog.show();
	}
}
