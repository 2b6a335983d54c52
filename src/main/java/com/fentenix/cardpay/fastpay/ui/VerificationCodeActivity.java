/*
 * Verification-code page: the first element is bound to the layout's code box. The code button
 * calls CardPayFlow.requestSmsCode with an empty string and the shared handler, and the submit
 * button sends the page as verifycode.
 */
package com.fentenix.cardpay.fastpay.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.fastpay.R;

/**
 * 获取并输入短信验证码，提交后完成支付
 */
public class VerificationCodeActivity extends FastPayPageActivity {

    @Override
    protected String pageKey() {
        // The page key verify differs from the submit type verifycode; openNext stores this page's
        // PageInfo under verify.
        return "verify";
    }

    @Override
    protected String pageType() {
        return "verifycode";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fentenix_oneclickpay_layout_input_verificode);
        bindInputs((EditText) findViewById(R.id.edit_verification_code), (ViewGroup) findViewById(R.id.collect_layout));
        findViewById(R.id.btn_verification_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardPayFlow.requestSmsCode(VerificationCodeActivity.this, "", handler);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
}
