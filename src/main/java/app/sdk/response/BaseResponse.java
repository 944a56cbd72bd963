/*
 * Abstract response holding an error code, a message and an extras bundle, which toBundle writes
 * under fixed keys together with the subclass's getType. Code 0 means success and -2 means cancel.
 * checkArgs accepts any response unless a subclass overrides it.
 */
package app.sdk.response;

import android.os.Bundle;

public abstract class BaseResponse
{
    public String errorMsg;
    public int errorCode;
    public Bundle extras;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_bytedance_params_error_code", this.errorCode);
        bundle.putString("_bytedance_params_error_msg", this.errorMsg);
        bundle.putInt("_bytedance_params_type", this.getType());
        bundle.putBundle("_bytedance_params_extra", this.extras);
    }

    public boolean checkArgs() {
        return true;
    }

    public boolean isSuccess() {
        return this.errorCode == 0;
    }

    public boolean isCancel() {
        return this.errorCode == -2;
    }
}
