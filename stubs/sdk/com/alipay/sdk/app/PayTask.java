// Stand-in for the Alipay SDK's PayTask (billing). There is no Alipay here, so pay() answers
// unpaid: the user cancelled (resultStatus 6001). Only a test's own setNextAnswer call gives
// another answer, for the next pay() alone.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests: the answer of the next pay(), e.g. "resultStatus={9000};memo={};result={...}". */
    public static synchronized void setNextAnswer(String answer) {
        nextAnswer = answer;
    }

    /** Blocking, as on a worker thread: answers the order in "resultStatus={..};memo={..};result={..}" form. */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String answer = nextAnswer;
            nextAnswer = null;
            if (answer != null) {
                return answer;
            }
        }
        return "resultStatus={6001};memo={用户取消支付};result={}";
    }
}
