/*
 * The README's start command, not a test and not a stand-in: it starts the backend stand-in, then
 * launches the application and its launcher MainActivity under Robolectric as the host does,
 * prints what the main screen shows and writes a screenshot to target/start-screen.png.
 * Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.fentenix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentenix.pas.activitys.MainActivity;
import com.fentenix.pas.crypto.AppConfig;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.MyImgScroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.absPublicKeyName, Context.MODE_PRIVATE)
                .edit().putString(AppConfig.publicKeyFileKey, backend.publicKey()).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the ads come from the backend on OkHttp's threads; ADTIME is stamped once they are in
        for (int i = 0; i < 100 && PrefUtils.getLong(main, "ADTIME") == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen of " + RuntimeEnvironment.getApplication().getClass().getName() + ":");
        print(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** Each visible text on the screen, with its view id where it has one of the app's. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        } else if (view instanceof MyImgScroll) {
            System.out.println("  ad slides: " + ((MyImgScroll) view).getAdapter().getCount());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
