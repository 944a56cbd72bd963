/*
 * Handles clicks on the add-mobile screen: codes 0 and 1 return to MainActivity, and any other
 * code validates the entered account and queues task 4 on the shared executor.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.AddMobileActivity;

import app.media.CommonUtils;

import app.callbacks2.TaskRunnable;

public final class AddMobileClickListener implements View.OnClickListener {
	public final int action;
	public final AddMobileActivity activity;
	public AddMobileClickListener(AddMobileActivity activity, int action) {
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
			default: submit();
		}
	}
	private void goBack() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	/* Validates the entered account and hands it to a background task */
	private void submit() {
		// Hidden while the checks run so a repeated tap cannot start another submission.
		activity.submitButton.setVisibility(View.INVISIBLE);
		final String username = activity.userField.getText().toString();
		final String password = activity.passwordField.getText().toString();
		// Checks run in order, empty fields first and then any field shorter than 6 characters;
		// each failure shows a toast and restores the button.
		if (username.equals("") || password.equals("")) {
			CommonUtils.showToast(activity, "用户名密码不能位空！");
			activity.submitButton.setVisibility(View.VISIBLE);
			return;
		}
		if (username.length() < 6 || password.length() < 6) {
			CommonUtils.showToast(activity, "用户名密码长度不能小于6个字符！");
			activity.submitButton.setVisibility(View.VISIBLE);
			return;
		}
		final String passwordHash = com.bumptech.glide.HttpHelper.md5(password);
		// The stored username and client id are loaded into the activity before the task is
		// queued, with an empty string when a key is missing.
		activity.username = activity.prefs.getString(activity.getString(R.string.key_username), "");
		activity.prefs.getString(activity.getString(R.string.key_password), "");
		activity.storedClientId = activity.prefs.getString(activity.getString(R.string.key_client_id), "");
		CommonUtils.singleThreadExecutor.execute(new TaskRunnable(4, username, passwordHash, password, this));
	}
}
