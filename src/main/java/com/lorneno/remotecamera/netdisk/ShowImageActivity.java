/*
 * Shows a single screen from the activity_show_image layout; onCreate only calls the superclass
 * and sets that content view.
 */
package com.lorneno.remotecamera.netdisk;

import android.os.Bundle;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;

/**
 * 显示图像的页面
 */
public class ShowImageActivity
extends BaseActivity {

	@Override
	public final void onCreate(
	final Bundle    savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);

	}

}
