/*
 * Dispatches clicks on the about screen by the action code fixed at construction. Codes 0 and 1
 * return to MainActivity, 2 acts as the back key, and 3 to 6 each open one web page in
 * WebViewActivity. Code 7 queues a background version check, and any other code opens the
 * guestbook. Every branch that starts another activity also finishes this one, so the about screen
 * is not left behind it.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.GuestbookActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import app.media.CommonUtils;

public final class AboutClickListener implements View.OnClickListener {
	public final AboutActivity activity;
	public final int action;
	public AboutClickListener(AboutActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Codes outside 0 to 7, including negative ones, fall through to the guestbook.
		switch (action) {
			case 0: goBack();
				break;
			case 1: goBack();
				break;
			case 2: pressBack();
				break;
			case 3: openThirdPartySdk();
				break;
			case 4: openPermissions();
				break;
			case 5: openAgreement();
				break;
			case 6: openPrivacy();
				break;
			case 7: checkNewVersion();
				break;
			default: openGuestbook();
		}
	}
	private void openGuestbook() {
		Intent intent = new Intent(activity, GuestbookActivity.class);activity.startActivity(intent);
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
	private void checkNewVersion() {
		// Runs on the shared single-thread executor instead of the UI thread, queued behind any
		// other task submitted there; the task gets code 12 and this listener.
		CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(12,this));
	}
	private void openThirdPartySdk() {
		String tpsdkURL = activity.getString(R.string.third_party_sdk_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The url, title and from extras are the same three keys that every web-page branch here
		// sets; only the url resource and the title differ.
		intent.putExtra("url", tpsdkURL);
		intent.putExtra("title", "第三方SDK");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
	private void openPermissions() {
		String permissionURL = activity.getString(R.string.permission_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", permissionURL);
		intent.putExtra("title", "权限列表");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
	private void openPrivacy() {
		String privacyURL = activity.getString(R.string.privacy_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", privacyURL);
		intent.putExtra("title", "隐私政策");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
	private void openAgreement() {
		String agreementURL = activity.getString(R.string.agreement_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", agreementURL);
		intent.putExtra("title", "用户协议");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
}
