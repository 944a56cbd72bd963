/*
 * Dispatches clicks on the habit settings screen by action code. Codes 0 and 1 return to
 * MainActivity and finish this screen, 2 acts as the back key, and 3 opens CameraOnOffActivity and
 * finishes this screen. Code 4 and any other code let the user choose an SD card directory.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.setting.CameraOnOffActivity;
import com.lorneno.remotecamera.setting.HabitActivity;

public final class HabitClickListener implements View.OnClickListener {
	public final HabitActivity activity;
	public final int action;
	public HabitClickListener(HabitActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0: goBack();
				break;
			case 1: goBack();
				break;
			case 2: pressBack();
				break;
			case 3: openCameraOnOff();
				break;
			case 4: choosePath();
				break;
			default: chooseFolder();
		}
	}
	private void openCameraOnOff() {
		Intent intent = new Intent(activity, CameraOnOffActivity.class);activity.startActivity(intent);
		activity.finish();
	}
	private void pressBack() {
		activity.onBackPressed();
	}
	private void goBack() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	private void chooseFolder() {
		activity.chooseSdcardDirectory();
	}
	private void choosePath() {
		activity.chooseSdcardDirectory();
	}
}
