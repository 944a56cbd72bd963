/*
 * Shows or hides a field's hint text as it gains or loses focus; code 0 and every other code take
 * the same path through CommonUtils.toggleHintText.
 */
package app.listener;

import android.view.View;

import app.media.CommonUtils;

public final class FocusListener implements View.OnFocusChangeListener {
	public final int action;
	public FocusListener(int action) {
		this.action = action;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (action) {
			case 0: focusUsername(v, hasFocus);
				break;
			default: focusPassword(v,hasFocus);
		}
	}
	private void focusUsername(View v, boolean hasFocus) {
		CommonUtils.toggleHintText(v, hasFocus);
	}
	private void focusPassword(View v, boolean hasFocus) {
		CommonUtils.toggleHintText(v, hasFocus);
	}
}
