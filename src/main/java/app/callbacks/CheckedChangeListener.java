/*
 * A shared checkbox listener whose kind picks the screen it acts on. Kind 0 keeps the three
 * payment checkboxes on the order screen mutually exclusive. Kinds 1 and 2 toggle whether a
 * password field shows plain text. Any other kind stores the checked state as a camera preference.
 * The activity is cast per kind, so it must be the matching subclass.
 */
package app.callbacks;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.setting.AccountEditActivity;
import com.lorneno.remotecamera.setting.AddMobileActivity;
import com.lorneno.remotecamera.setting.CameraOnOffActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener  {

    public final AppCompatActivity activity;

    public final int kind;

    public CheckedChangeListener(AppCompatActivity activity, int kind) {

        this.kind = kind;
        this.activity = activity;

    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        int kind = this.kind;

        final AppCompatActivity activity = this.activity;

        switch(kind) {

            case 0:

                // Only a newly checked box clears the others. The setChecked(false) calls re-enter
                // this method with isChecked false and stop at this test, which prevents a loop.
                // Unchecking leaves no method selected, and OrderClickListener reports that with a
                // toast.
                if(isChecked) {

                    if(compoundButton.getId() == R.id.cb_WX) {

                        ((OrderActivity) activity).wxQrCheckBox.setChecked(false);
                        ((OrderActivity) activity).alipayCheckBox.setChecked(false);

                    }
                    else if(compoundButton.getId() == R.id.cb_WXQR) {

                        ((OrderActivity) activity).wxCheckBox.setChecked(false);
                        ((OrderActivity) activity).alipayCheckBox.setChecked(false);

                    }
                    else if(compoundButton.getId() == R.id.cb_alipay) {

                        ((OrderActivity) activity).wxCheckBox.setChecked(false);
                        ((OrderActivity) activity).wxQrCheckBox.setChecked(false);

                    }

                }

                return;

            case 1:

                // Checked shows the password as plain text; unchecked masks it again.
                if(isChecked) {

                    ((AccountEditActivity) activity).passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }

                else {

                    ((AccountEditActivity) activity).passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }

                return;

            case 2:

                // Same toggle as kind 1, applied to the password field of the add-mobile screen.
                if(isChecked) {

                    ((AddMobileActivity) activity).passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }

                else {

                    ((AddMobileActivity) activity).passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
                return;
            default:

                // The key comes from the is_camera_on_off string resource, and the stored value
                // always mirrors isChecked. apply writes it asynchronously.
                if(isChecked) {

                    ((CameraOnOffActivity) activity).prefsEditor.putBoolean(((CameraOnOffActivity) activity).getString(R.string.is_camera_on_off), true).apply();

                }

                else {

                    ((CameraOnOffActivity) activity).prefsEditor.putBoolean(((CameraOnOffActivity) activity).getString(R.string.is_camera_on_off), false).apply();

                }

                return;

        }

    }

}
