/*
 * A click listener whose kind decides both the action and the type target is cast to. Kind 0
 * expects a BaseWebAuthorizeActivity, kind 1 a TextUpdateTask, kind 2 a SettingActivity and any
 * other kind a PayActivity. A target of the wrong type fails with ClassCastException at click
 * time, not at construction.
 */
package web.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.bytedance.sdk.open.aweme.authorize.ui.BaseWebAuthorizeActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.SettingActivity;
import com.lorneno.remotecamera.pay.PayActivity;
import com.lorneno.remotecamera.setting.HabitActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import app.callbacks2.MainUpdateListener;
import app.callbacks2.TextUpdateTask;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                BaseWebAuthorizeActivity activity = (BaseWebAuthorizeActivity) target;
                // This is the same call AuthorizeClickListener makes, with mode -2.
                activity.f(null, -2);
                break;
            }
            // 跳转到公告详情
            case 1: {
                TextUpdateTask task = (TextUpdateTask) target;
                // Sets the key held in secondaryText to true before the screen changes. apply
                // saves asynchronously.
                task.holder.activity.preferencesEditor.putBoolean(task.secondaryText, true).apply();
                MainUpdateListener holder = task.holder;
                Intent intent = new Intent(holder.activity, WebViewActivity.class);
                // The URL comes from tertiaryText, while title and from are fixed strings.
                intent.putExtra("url", task.tertiaryText);
                intent.putExtra("title", "公告");
                intent.putExtra("from", "MainActivity");
                holder.activity.startActivity(intent);
                // The main activity finishes after starting the notice page. Kind 2, in contrast,
                // leaves SettingActivity open.
                holder.activity.finish();
                break;
            }
            // 跳转到习惯界面
            case 2: {
                Intent intent = new Intent();
                SettingActivity settingActivity = (SettingActivity)target;
                intent.setClass(settingActivity, HabitActivity.class);
                settingActivity.startActivity(intent);
                break;
            }
            default: {
                // Checking either payment radio button unchecks the other one by hand. A click on
                // any other view changes nothing.
                if (view.getId() == R.id.rbWXQR) {
                    ((RadioButton)((PayActivity)target).findViewById(R.id.rbWX)).setChecked(false);
                } else if (view.getId() == R.id.rbWX) {
                    ((RadioButton)((PayActivity)target).findViewById(R.id.rbWXQR)).setChecked(false);
                }
                break;
            }
        }
    }
}
