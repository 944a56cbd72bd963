/*
 * Dislike dialog base whose constructor passes null to the SDK superclass.
 */
package app.clicks;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

public abstract class DislikeDialog extends TTDislikeDialogAbstract {

    protected DislikeDialog() {
        super(null);
    }

}
