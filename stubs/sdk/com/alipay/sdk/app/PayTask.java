// Stand-in for the Alipay SDK's PayTask (billing). There is no Alipay here, so pay() answers
// unpaid: the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocking, as on a worker thread: answers the order in "resultStatus={..};memo={..};result={..}" form. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消支付};result={}";
    }
}
