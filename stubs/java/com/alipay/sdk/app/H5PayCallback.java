// Stand-in for the Alipay SDK (com.alipay.sdk; a billing service, so no real payment is made here):
// result of an H5 page payment that PayTask took over.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
