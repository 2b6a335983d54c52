/*
 * Card-number page: the first PageInfo element is bound to the layout's card number box and later
 * ones to new boxes in collect_layout. The number box takes no system keyboard; a KeypadPopup
 * reports key presses to keyPressListener, which edits the box. The next-step button submits the
 * page as cardno.
 */
package com.fentenix.cardpay.fastpay.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentenix.cardpay.ui.KeyPressListener;
import com.fentenix.cardpay.ui.KeypadPopup;
import com.fentenix.fastpay.R;

/**
 * 输入银行卡号，卡号由数字键盘输入
 */
public class InputBankCarNoActivity extends FastPayPageActivity {
    private EditText cardNumberEditText;

    @Override
    protected String pageKey() {
        return "cardno";
    }

    @Override
    protected String pageType() {
        return "cardno";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fentenix_oneclickpay_layout_input_card_no);
        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        // TYPE_NULL keeps the soft keyboard from opening, so the number changes through the popup
        // keypad's key presses.
        cardNumberEditText.setInputType(InputType.TYPE_NULL);
        bindInputs(cardNumberEditText, (ViewGroup) findViewById(R.id.collect_layout));
        cardNumberEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a keypad only while KeypadPopup.mode1Shown is false.
                if (!KeypadPopup.mode1Shown) {
                    new KeypadPopup(InputBankCarNoActivity.this, keyPressListener, 1).show();
                }
            }
        });
        findViewById(R.id.nextStepButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private KeyPressListener keyPressListener = new KeyPressListener() {
        @Override
        public void onKeyPress(int action, String value) {
            Editable text = cardNumberEditText.getText();
            // Action 1 appends value, 2 deletes the last character and does nothing on an empty
            // box, 3 clears the box, and any other action is ignored. Example: text 6222 with
            // action 2 becomes 622.
            switch (action) {
                case 1:
                    text.append(value);
                    break;
                case 2:
                    if (text.length() > 0) {
                        text.delete(text.length() - 1, text.length());
                    }
                    break;
                case 3:
                    text.clear();
                    break;
            }
        }
    };
}
