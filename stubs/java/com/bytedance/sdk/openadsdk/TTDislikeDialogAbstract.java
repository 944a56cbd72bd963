// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk; an ad service served only from
// ByteDance's own repository): base of an app-made "not interested" dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
