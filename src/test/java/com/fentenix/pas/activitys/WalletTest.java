/*
 * Drives BackbagsActivity under Robolectric after logIn. It waits for the card list and the
 * balance to load, then opens the first card's CreditCardDetailActivity from the intent the wallet
 * started. It confirms the unbind through the overflow menu's dialog, resumes the wallet, and
 * checks that clicking the add button hands the wallet's payListener to CardPayFlow with a token
 * set. Each step that depends on a reply from the backend uses waitFor with a condition instead of
 * asserting at once.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.cardpay.flow.CardPayFlow;
import com.fentenix.pas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The wallet lists the bank cards and balance, a card opens its detail whose unbind removes
 * it, and adding a card runs payOrder into the card-pay flow.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends StubSession {

    @Before
    public void setUp() throws Exception {
        logIn("13900139000");
    }

    @Test
    public void cardsAndBalanceListedUnbindInDetailThenAddThroughCardPay() throws Exception {
        ActivityController<BackbagsActivity> controller = Robolectric.buildActivity(BackbagsActivity.class).setup();
        BackbagsActivity wallet = controller.get();
        ListView list = wallet.findViewById(R.id.lv_credit_card);
        TextView balance = wallet.findViewById(R.id.balance);
        // Both conditions must hold together, because the list can fill before the balance text
        // arrives. The expected state is one card and a balance of "20.00".
        waitFor(() -> list.getAdapter().getCount() == 1 && "20.00".equals(balance.getText().toString()));
        // The row comes straight from the adapter rather than from the list's children, so the
        // check does not depend on the ListView having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("工商银行", ((TextView) row.findViewById(R.id.card_name)).getText().toString());
        assertEquals("4321", ((TextView) row.findViewById(R.id.card_num)).getText().toString());

        list.performItemClick(row, 0, 0);
        // Robolectric only records started intents. The detail screen is therefore built by hand
        // from the recorded intent, which also proves the wallet aimed it at
        // CreditCardDetailActivity.
        Intent detailIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CreditCardDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        CreditCardDetailActivity detail = Robolectric.buildActivity(CreditCardDetailActivity.class, detailIntent)
                .setup().get();
        assertEquals("工商银行", ((TextView) detail.findViewById(R.id.bank_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_priority).getVisibility());
        // The overflow button sits in the action bar's custom view, and its click raises the
        // unbind confirmation, which ShadowAlertDialog exposes as the latest dialog.
        detail.getActionBar().getCustomView().findViewById(R.id.over_flow_menu).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishes once the unbind has gone through, so finishing is the signal
        // to go on.
        waitFor(detail::isFinishing);

        // back on the wallet: no card left, so the add button shows
        controller.pause().resume();
        // The pause and resume above make the wallet reload, which now yields no cards, and only
        // then does the add button become visible.
        View add = wallet.findViewById(R.id.add_widget);
        waitFor(() -> list.getAdapter().getCount() == 0 && add.getVisibility() == View.VISIBLE);
        // Clearing tokenId first means the assertNotNull below proves that this click set it, not
        // an earlier one.
        CardPayFlow.tokenId = null;
        add.performClick();
        // The listener becoming the wallet's payListener shows that payOrder reached the card-pay
        // flow.
        waitFor(() -> CardPayFlow.listener == wallet.payListener);
        assertNotNull(CardPayFlow.tokenId);
    }
}
