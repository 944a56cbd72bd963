/*
 * Handles clicks on the account edit screen: codes 0 and 1 return to MainActivity, 2 fills the
 * fields with a random account, and any other code validates the fields and queues task 3 with the
 * username, the password's MD5 hash and the plain password.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.setting.AccountEditActivity;

import app.media.CommonUtils;

import app.callbacks2.TaskRunnable;

public final class AccountEditClickListener implements View.OnClickListener {
	public final int action;
	public final AccountEditActivity activity;
	public AccountEditClickListener(AccountEditActivity activity, int action) {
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
			case 2: generateAccount();
				break;
			default: submit();
		}
	}
	private void generateAccount() {
		// Each value is a two-letter prefix plus 8 characters from the given alphabet, 10 in all,
		// so a generated account always passes the length check in submit.
		final String username = "un" + CommonUtils.randomString(8, "abdefghjmnqrtyABDEFGHIJLMNQRTY23456789");
		final String password = "pw" + CommonUtils.randomString(8, "abdefghjmnqrtyABDEFGHIJLMNQRTY23456789");
		activity.userField.setText(username);
		activity.passwordField.setText(password);
	}
	private void goBack() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	/* Validates the entered account and hands it to a background task */
	private void submit() {
		// Hidden first so a second tap cannot queue another task; every early return below shows
		// it again, and on success it stays hidden.
		activity.submitButton.setVisibility(View.INVISIBLE);
		final String username = activity.userField.getText().toString();
		final String password = activity.passwordField.getText().toString();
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
		// Compares the plain password held on the activity, not the hash, and rejects only when
		// the username and password are both unchanged.
		if (activity.username.equals(username) && activity.password.equals(password)) {
			CommonUtils.showToast(activity, "密码没有修改！");
			activity.submitButton.setVisibility(View.VISIBLE);
			return;
		}
		CommonUtils.singleThreadExecutor.execute(new TaskRunnable(3, username, passwordHash, password, this));
	}
}
