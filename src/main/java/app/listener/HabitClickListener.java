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
		// 0 and 1 return to MainActivity, and 2 behaves like Back. 3 opens the camera on/off
		// screen. 4 and any other value choose a directory.
		switch (action) {
			case 0: break_goBack();
				break;
			case 1: break_goBack();
				break;
			case 2: break_backPressed();
				break;
			case 3: break_headonoff();
				break;
			case 4: break_path();
				break;
			default: break_chooseFolder();
		}
	}
	private void break_headonoff() {
		// Finishes so this screen is not kept beneath the camera on/off screen.
		Intent intent = new Intent(activity, CameraOnOffActivity.class);activity.startActivity(intent);
		activity.finish();
	}
	private void break_backPressed() {
		activity.onBackPressed();
	}
	private void break_goBack() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	private void break_chooseFolder() {
		activity.chooseSdcardDirectory();
	}
	private void break_path() {
		activity.chooseSdcardDirectory();
	}
}
