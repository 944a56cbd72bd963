/*
 * Builds the About screen: it shows the installed version name and wires each link row to an
 * AboutClickListener. Every listener gets this activity plus an integer that picks the row's
 * action. Codes 0 to 2 each get their own instance, while codes 3 to 8 each share one instance
 * between a row's label and its icon, so a tap on either runs the same code.
 */
package com.lorneno.remotecamera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.AppUtils;
import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import logging.Logger2;

import app.listener.AboutClickListener;

public class AboutActivity extends BaseActivity {
    public final Logger2 logger = Logger2.getInstance();

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_about);
        // Dark status bar icons over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        // Views are looked up only after setContentView; before it findViewById would return null
        // and the setOnClickListener calls below would throw.
        final TextView tvAuthList = (TextView)this.findViewById(R.id.tvAuthList);
        final ImageView ivAuthList = (ImageView)this.findViewById(R.id.iv_auth_list);
        final TextView tvThirdPartySdkList = (TextView)this.findViewById(R.id.tvThirdPartySDK);
        final ImageView ivThirdPartySdkList = (ImageView) this.findViewById(R.id.iv_Third_Party_SDK);

        // The version name is read through AppUtils for this activity and appended right after the
        // fixed label prefix, with no separator.
        String appVersion = AppUtils.versionName(AboutActivity.this);
        TextView tvVersionInfo = findViewById(R.id.tvVersionInfo);
        tvVersionInfo.setText("版本v" + appVersion);



        final TextView tvUserAgreement = (TextView)this.findViewById(R.id.tvUserAgreement);
        final ImageView ivUserAgreement = (ImageView)this.findViewById(R.id.ivUserAgreement);
        final TextView tvPrivacyDetails = (TextView)this.findViewById(R.id.tvPrivacy);
        final ImageView ivPrivacyDetails = (ImageView)this.findViewById(R.id.ivPrivacy);
        final TextView tvCheckNewVersion = (TextView)this.findViewById(R.id.tvCheckNewVersion);
        final ImageView ivCheckNewVersion = (ImageView)this.findViewById(R.id.ivCheckNewVersion);
        final TextView tvGuestbook = (TextView)this.findViewById(R.id.tvGuestbook);
        final ImageView ivGuestbook = (ImageView)this.findViewById(R.id.ivGuestbook);
        final TextView tvBack = (TextView)this.findViewById(R.id.tvBack);
        final ImageView ivBack = (ImageView)this.findViewById(R.id.ivBack);
        final TextView tvAboutUs = (TextView)this.findViewById(R.id.tvAboutUs);
        // The back label and back icon get separate listener instances with codes 0 and 1, unlike
        // the rows below that share one instance per row.
        tvBack.setOnClickListener(new AboutClickListener(this,0));
        ivBack.setOnClickListener(new AboutClickListener(this,1));
        // The About Us title gets code 2 and has no companion icon.
        tvAboutUs.setOnClickListener(new AboutClickListener(this,2));
        // Codes 3 to 8 each stand for one row; the listener is built once and set on both the
        // label and the icon, so either tap sends the same code.
        AboutClickListener aboutAllClickListener3 = new AboutClickListener(this,3);
        tvThirdPartySdkList.setOnClickListener(aboutAllClickListener3);
        ivThirdPartySdkList.setOnClickListener(aboutAllClickListener3);
        AboutClickListener aboutAllClickListener4 = new AboutClickListener(this,4);
        tvAuthList.setOnClickListener(aboutAllClickListener4);
        ivAuthList.setOnClickListener(aboutAllClickListener4);
        AboutClickListener aboutAllClickListener5 = new AboutClickListener(this,5);
        tvUserAgreement.setOnClickListener(aboutAllClickListener5);
        ivUserAgreement.setOnClickListener(aboutAllClickListener5);
        AboutClickListener aboutAllClickListener6 = new AboutClickListener(this,6);
        tvPrivacyDetails.setOnClickListener(aboutAllClickListener6);
        ivPrivacyDetails.setOnClickListener(aboutAllClickListener6);
        AboutClickListener aboutAllClickListener7 = new AboutClickListener(this,7);
        tvCheckNewVersion.setOnClickListener(aboutAllClickListener7);
        ivCheckNewVersion.setOnClickListener(aboutAllClickListener7);
        AboutClickListener aboutAllClickListener8 = new AboutClickListener(this,8);
        // In the guestbook row the icon is wired before the label; the order does not matter
        // because both get the same listener.
        ivGuestbook.setOnClickListener(aboutAllClickListener8);
        tvGuestbook.setOnClickListener(aboutAllClickListener8);
    }



    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // MainActivity is started explicitly so Back always lands there, and the event is still
        // passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
