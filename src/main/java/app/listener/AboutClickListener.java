package app.listener;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.GuestbookActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import app.media.CommonUtils;

/**
 * One listener type serves every button on the About screen. action picks the behaviour.
 */
public final class AboutClickListener implements View.OnClickListener {
	public final AboutActivity activity;
	public final int action;
	public AboutClickListener(AboutActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 0 and 1 return to MainActivity, and 2 behaves like Back. 3 to 6 open web pages. 7 runs
		// background work. Any other value opens the guestbook.
		switch (action) {
			case 0: break_goBack();
				break;
			case 1: break_goBack();
				break;
			case 2: break_backPressed();
				break;
			case 3: break_tpsdk();
				break;
			case 4: break_permission();
				break;
			case 5: break_agreement();
				break;
			case 6: break_privacy();
				break;
			case 7: break_doTestClick();
				break;
			default: break_gbook();
		}
	}
	private void break_gbook() {
		// Finishes so the About screen is not left under the new one.
		Intent intent = new Intent(activity, GuestbookActivity.class);activity.startActivity(intent);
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
	private void break_doTestClick() {
		// Runs on the shared single-thread executor, off the UI thread, queued behind any earlier
		// tasks.
		CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(12,this));
	}
	private void break_tpsdk() {
		// Each web page passes its url, a title and a "from" extra naming this screen, then
		// finishes this activity.
		String tpsdkURL = activity.getString(R.string.third_party_sdk_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", tpsdkURL);
		intent.putExtra("title", "第三方SDK");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
	private void break_permission() {
		String permissionURL = activity.getString(R.string.permission_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", permissionURL);
		intent.putExtra("title", "权限列表");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
	private void break_privacy() {
		String privacyURL = activity.getString(R.string.privacy_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", privacyURL);
		intent.putExtra("title", "隐私政策");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
	private void break_agreement() {
		String agreementURL = activity.getString(R.string.agreement_url);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", agreementURL);
		intent.putExtra("title", "用户协议");
		intent.putExtra("from","AboutActivity");
		activity.startActivity(intent);
		activity.finish();
	}
}
