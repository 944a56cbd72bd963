/*
 * Checks a picked time against the other stored camera time. If accepted, it shows the time, saves
 * its hour and minute, and sets the booleans under the camera_on and camera_off keys to false. The
 * activity's pickingOffTime and pickingOnTime flags, set before the dialog opens, choose which
 * time is being set. An accepted pick clears its flag, while a rejected one leaves it set.
 */
package app.listener;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.CameraOnOffActivity;

import app.media.CommonUtils;

public final class CameraOnOffTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	public final CameraOnOffActivity activity;
	public CameraOnOffTimeSetListener(CameraOnOffActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
		// Minutes are not zero-padded, so 8:05 is shown as 8:5.
		final String text = selectedHour + ":" + selectedMinute;
		final String camera_on = activity.getString(R.string.camera_on);
		final String camera_off = activity.getString(R.string.camera_off);
		boolean isValid = false;
		if (activity.pickingOffTime) {
			final int onHour = activity.prefs.getInt(activity.getString(R.string.camera_on_hour),
					Integer.parseInt(activity.getString(R.string.default_camera_on_hour)));/* 启动的小时 */
			final int onMinute = activity.prefs.getInt(activity.getString(R.string.camera_on_minute),
					Integer.parseInt(activity.getString(R.string.default_camera_on_minute)));/* 启动的分钟 */
			/* 检验关闭的时间减去打开的时间是否大于1分钟 */
			if (selectedHour * 60 + selectedMinute > onHour * 60 + onMinute) {
				// Times are compared as minutes since midnight with no wrap: off 8:31 (511)
				// against on 8:30 (510) differs by 1 and is rejected, while 23:59 and 0:00 differ
				// by 1439 and pass.
				isValid = selectedHour * 60 + selectedMinute - onHour * 60 - onMinute >= 2;
			} else {
				isValid = onHour * 60 + onMinute - selectedHour * 60 - selectedMinute >= 2;
			}
			if (!isValid) CommonUtils.showToast(activity, "关闭摄像头时间与开启摄像头时间至少要相差2分钟！");
			else {
				activity.cameraOffTimeView.setText(text);
				activity.prefsEditor.putInt(activity.getString(R.string.camera_off_hour), selectedHour).apply();
				activity.prefsEditor.putInt(activity.getString(R.string.camera_off_minute), selectedMinute).apply();
				activity.pickingOffTime = false;
				activity.prefsEditor.putBoolean(activity.getString(R.string.camera_on), false).apply();
				activity.prefsEditor.putBoolean(camera_off, false).apply();
			}
		}
		// Reset so the on-time check starts fresh; if both flags were set, the off-time result
		// would not carry over.
		isValid = false;
		if (activity.pickingOnTime) {/*设置定时开启*/
			final int offHour = activity.prefs.getInt(activity.getString(R.string.camera_off_hour),
					Integer.parseInt(activity.getString(R.string.default_camera_off_hour)));/* 关闭的小时 */
			final int offMinute = activity.prefs.getInt(activity.getString(R.string.camera_off_minute),
					Integer.parseInt(activity.getString(R.string.default_camera_off_minute)));/* 关闭的分钟 */
			/* 检验关闭的时间减去打开的时间是否大于1分钟 */
			if (offHour * 60 + offMinute > selectedHour * 60 + selectedMinute) {
				isValid = offHour * 60 + offMinute - selectedHour * 60 - selectedMinute >= 2;
			} else {
				isValid = selectedHour * 60 + selectedMinute - offHour * 60 - offMinute >= 2;
			}
			if (!isValid) CommonUtils.showToast(activity, "关闭摄像头时间与开启摄像头时间至少要相差2分钟！");
			else {
				activity.cameraOnTimeView.setText(text);
				activity.prefsEditor.putInt(activity.getString(R.string.camera_on_hour), selectedHour).apply();
				activity.prefsEditor.putInt(activity.getString(R.string.camera_on_minute), selectedMinute).apply();
				activity.pickingOnTime = false;
				activity.prefsEditor.putBoolean(camera_on, false).apply();
				activity.prefsEditor.putBoolean(camera_off, false).apply();
			}
		}
		// Runs after every pick, including rejected ones.
		activity.refreshTimeLabels();
	}
}
