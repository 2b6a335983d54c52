package com.fentenix.cardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fentenix.cardpay.ui.KeyPressListener;
import com.fentenix.cardpay.ui.KeypadPopup;
import com.fentenix.pas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The card-number keypad: each key reaches the listener with its action (1 insert, 2 delete, 3 clear, 4 complete).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeypadPopupTest {

    @Test
    public void keysReachListenerWithTheirActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        final List<String> pressed = new ArrayList<>();
        KeypadPopup keypad = new KeypadPopup(activity, new KeyPressListener() {
            @Override
            public void onKeyPress(int action, String value) {
                pressed.add(action + ":" + value);
            }
        }, 2);
        keypad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keypad.popupWindow.isShowing());
        assertTrue(KeypadPopup.mode2Shown);

        View root = keypad.popupWindow.getContentView();
        for (String key : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "C"}) {
            findButton(root, key).performClick();
        }
        root.findViewById(R.style.line_common_style).performClick();
        root.findViewById(R.style.fentenix_prompt_dialog).performClick();

        assertEquals("[1:1, 1:2, 1:3, 1:4, 1:5, 1:6, 1:7, 1:8, 1:9, 1:0, 3:C, 2:, 4:]", pressed.toString());
        assertFalse(keypad.popupWindow.isShowing());
        assertFalse(KeypadPopup.mode2Shown);
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
