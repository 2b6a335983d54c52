/*
 * Base of the one-click pay pages. onCreate takes the page's PageInfo from its launch Intent, or
 * from the extras stored earlier under the same page key. bindInputs turns the PageInfo elements
 * into input boxes, and submit copies the typed text back into those elements and passes them to
 * CardPayFlow.submitBankCardInfo with the handler. The handler acts on msg.arg1: it opens the next
 * page, shows an error dialog, or reports to CardPayFlow.listener and finishes every open page.
 * The static screens list holds each live page so that finishAll can close the whole flow at once.
 */
package com.fentenix.cardpay.fastpay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.cardpay.net.model.PageElement;
import com.fentenix.cardpay.net.model.response.PageInfo;
import com.fentenix.cardpay.ui.res.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键支付的页面：显示页面的输入项，提交后按CardPayFlow发回的结果进入下一页面、结束或提示错误。
 * 页面的PageInfo与rootActivity由启动它的Intent带来；CardPayFlow以FLAG_ACTIVITY_CLEAR_TOP重开页面时不带参数，沿用上次的。
 */
abstract class FastPayPageActivity extends Activity {
    /**
     * Every page instance from onCreate to onDestroy, across all subclasses.
     */
    private static final List<Activity> screens = new ArrayList<>();
    /**
     * Last launch extras per page key, so a page created without extras still gets its PageInfo
     * and rootActivity flag.
     */
    private static final Map<String, Bundle> launchExtras = new HashMap<>();

    protected PageInfo pageInfo;
    private boolean rootActivity;
    private final List<EditText> inputs = new ArrayList<>();

    /** Intent中PageInfo的键 */
    protected abstract String pageKey();

    /** 提交时的页面类型 */
    protected abstract String pageType();

    /**
     * Runs on the main looper, so results posted from CardPayFlow can touch views and start
     * activities. Cases key on msg.arg1, not msg.what, and codes not listed are ignored.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // These codes carry the next PageInfo in msg.obj and open the matching page.
                case 20110:
                case 20210:
                case 20310:
                    openNext((PageInfo) msg.obj);
                    break;
                // These codes carry a ready message string in msg.obj, which is shown as an error
                // dialog.
                case 20111:
                case 20211:
                case 20311:
                case 20411:
                    CardPayFlow.showErrorDialog(FastPayPageActivity.this, (String) msg.obj);
                    break;
                // These codes carry a PageInfo whose header message is shown; an empty message
                // falls back to the fentenix_network_error string resource.
                case 20113:
                case 20212:
                case 20312: {
                    String message = ((PageInfo) msg.obj).getHeader().message;
                    CardPayFlow.showErrorDialog(FastPayPageActivity.this, TextUtils.isEmpty(message)
                            ? ResourceUtil.getString(FastPayPageActivity.this, "fentenix_network_error") : message);
                    break;
                }
                // This code and the two after it end the flow: they tell the listener first and
                // then close every page.
                case 20410:
                    CardPayFlow.listener.onPaySuccess();
                    finishAll();
                    break;
                case 20412:
                    CardPayFlow.listener.onPayCancel();
                    finishAll();
                    break;
                case 20413:
                    Toast.makeText(FastPayPageActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    // The same msg.obj string is both the toast text and the failure message, sent
                    // with CardPayFlow.CODE_EXIT.
                    CardPayFlow.listener.onPayFail(CardPayFlow.CODE_EXIT, (String) msg.obj);
                    finishAll();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens.add(this);
        Bundle extras = getIntent().getExtras();
        // A launch carrying this page's key stores its extras; one without them reuses the last
        // stored extras for that key. pageInfo stays null only if no launch ever brought data for
        // this key.
        if (extras != null && extras.containsKey(pageKey())) {
            launchExtras.put(pageKey(), extras);
        } else {
            extras = launchExtras.get(pageKey());
        }
        if (extras != null) {
            pageInfo = (PageInfo) extras.getSerializable(pageKey());
            // Defaults to false, so only a page launched with rootActivity set to true reports
            // cancel on back.
            rootActivity = extras.getBoolean("rootActivity", false);
        }
    }

    @Override
    protected void onDestroy() {
        screens.remove(this);
        super.onDestroy();
    }

    /**
     * 每个输入项一个输入框，第一项可用页面自己的输入框，其余加入container
     */
    protected void bindInputs(EditText first, ViewGroup container) {
        // Without a page or an element list nothing is bound, and submit then sends an empty
        // array.
        if (pageInfo == null || pageInfo.elements == null) {
            return;
        }
        for (int i = 0; i < pageInfo.elements.size(); i++) {
            EditText input = first;
            // The given box serves only element 0. Every later element, or every element when
            // first is null, gets a new EditText added to container; for example, three elements
            // and a first box give that box plus two new ones.
            if (i > 0 || first == null) {
                input = new EditText(this);
                container.addView(input);
            }
            PageElement element = pageInfo.elements.get(i);
            // The hint prefers elementNames at the same index and falls back to the element's own
            // name when that list is missing or shorter.
            input.setHint(pageInfo.elementNames != null && i < pageInfo.elementNames.size()
                    ? pageInfo.elementNames.get(i) : element.name);
            if (element.value != null) {
                input.setText(element.value);
            }
            // inputs keeps element order, which submit relies on to pair each box with the
            // pageInfo element at the same index.
            inputs.add(input);
        }
    }

    protected void submit() {
        // The array length follows the bound boxes, not the element list.
        PageElement[] elements = new PageElement[inputs.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = pageInfo.elements.get(i);
            // Writes into the PageElement objects held by pageInfo itself, so the page's data
            // keeps the last submitted values.
            elements[i].value = inputs.get(i).getText().toString();
        }
        CardPayFlow.submitBankCardInfo(this, pageType(), elements, handler);
    }

    private void openNext(PageInfo next) {
        Class<?> screen = null;
        String key = null;
        // Maps the next pageId to a page class and to the extra key that class reads in pageKey;
        // verifycode is stored under verify.
        if ("cardno".equals(next.pageId)) {
            screen = InputBankCarNoActivity.class;
            key = "cardno";
        } else if ("cardinfo".equals(next.pageId)) {
            screen = InputBankCarMoreInfoActivity.class;
            key = "cardinfo";
        } else if ("verifycode".equals(next.pageId)) {
            screen = VerificationCodeActivity.class;
            key = "verify";
        }
        // Any other pageId, including the empty string parsed from a missing PageID, ends the flow
        // as a success.
        if (screen == null) {
            CardPayFlow.listener.onPaySuccess();
            finishAll();
            return;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra(key, next);
        // Pages opened from another page are not root, so back on them does not report cancel.
        intent.putExtra("rootActivity", false);
        startActivity(intent);
    }

    private static void finishAll() {
        // Iterates over a copy because each page's onDestroy removes it from screens.
        for (Activity screen : new ArrayList<>(screens)) {
            screen.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the root page reports cancel; back on a later page just returns to the one before
        // it.
        if (rootActivity) {
            CardPayFlow.listener.onPayCancel();
        }
        super.onBackPressed();
    }
}
