/*
 * Holds one process-wide OpenServiceManager, built with a null argument when the class loads.
 */
package app.openapi;

import com.bytedance.sdk.open.aweme.core.OpenServiceManager;

public abstract class OpenServiceHolder {

    public static final OpenServiceManager manager = new OpenServiceManager(null);
}
