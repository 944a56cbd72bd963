/*
 * Reacts to a tap on the admin checkbox after its state has toggled. When it is now checked, opens
 * SetAdminActivity with a from extra of HabitActivity and finishes this screen; when unchecked,
 * asks for confirmation.
 */
package app.listener;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.setting.HabitActivity;
import com.lorneno.remotecamera.setting.SetAdminActivity;

import app.detect.DialogClickListener;

public final class AdminCheckListener implements View.OnClickListener {
	public final HabitActivity activity;
	public final CheckBox checkBox;
	public AdminCheckListener(HabitActivity activity, CheckBox item) {
		this.activity = activity;
		this.checkBox = item;
	}
	@Override
	public void onClick(View view) {
		if (checkBox.isChecked()) {
			Intent intent = new Intent(activity, SetAdminActivity.class);
			intent.putExtra("from","HabitActivity");
			activity.startActivity(intent);
			activity.finish();
			return;
		}
		/* 提示用户是否取消本手机管理员权限 */
		final String msg = "是否取消本手机管理员权限？管理员具有管理个人信息权限，包括注销账户等权限。";
		// One listener with code 6 serves both the yes and the no buttons.
		final DialogClickListener listener = new DialogClickListener(6,this);
		new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("是", listener).
				setNegativeButton("否", listener).show();
	}
}
