/*
 * Routes clicks on the admin setup screen: codes 0 and 1 call the activity's returnToSource, and
 * any other code asks it to generate a verification code.
 */
package app.listener;

import android.view.View;

import com.lorneno.remotecamera.setting.SetAdminActivity;

public final class SetAdminClickListener implements View.OnClickListener {
	public final SetAdminActivity activity;
	public final int action;
	public SetAdminClickListener(SetAdminActivity activity, int action) {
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
			default: generateCode();
		}
	}
	private void generateCode() {
		activity.generateVerifyCode();
	}
	private void goBack() {activity.returnToSource();}
}
