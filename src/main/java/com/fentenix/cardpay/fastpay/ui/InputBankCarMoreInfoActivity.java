/*
 * Card-details page: every PageInfo element stored under cardinfo gets a new input box in
 * collect_layout, and the next-step button submits them as page type cardinfo.
 */
package com.fentenix.cardpay.fastpay.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fentenix.fastpay.R;

/**
 * 输入银行卡的其他信息
 */
public class InputBankCarMoreInfoActivity extends FastPayPageActivity {

    @Override
    protected String pageKey() {
        return "cardinfo";
    }

    @Override
    protected String pageType() {
        return "cardinfo";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fentenix_oneclickpay_layout_input_card_info);
        // No own box is passed, so each element gets a newly created EditText.
        bindInputs(null, (ViewGroup) findViewById(R.id.collect_layout));
        findViewById(R.id.nextStepButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
}
