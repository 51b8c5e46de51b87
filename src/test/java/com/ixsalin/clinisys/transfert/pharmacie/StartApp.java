/*
 * start() chains the helpers. open builds the activity an intent names. show prints the visible
 * texts through print and renders the decor view into a PNG. alertShowing tells the sign-in step
 * whether an alert came up instead of a new screen. The drawn size follows the qualifiers on the
 * class, and native graphics mode makes drawing produce real pixels.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not part of the test suite: starts the stand-in pharmacy server
 * on a free loopback port, opens the manifest's launcher activity, prints the texts on its screen
 * and writes target/screen-1.png. With -Dlogin=user:password it then signs in against the stand-in
 * and shows the next screen the same way (target/screen-2.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in pharmacy server: " + server.url());
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(main);
        show(screen, 1);
        // Without the property, or without a colon in it, only the first screen is shown. The
        // split is at the first colon, so pharma:a:b gives user pharma and password a:b.
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            type(screen, R.id.txtUrl, server.url());
            type(screen, R.id.txtUserName, login.substring(0, login.indexOf(':')));
            type(screen, R.id.txtPassWord, login.substring(login.indexOf(':') + 1));
            click(screen, R.id.btnConnexion);
            // A final copy, because screen is reassigned below and the lambda cannot capture it.
            Activity signIn = screen;
            // Sign-in either finishes the activity or leaves it open with an alert; the wait
            // covers both outcomes.
            waitUntil(() -> signIn.isFinishing() || alertShowing());
            if (alertShowing()) {
                System.out.println("Alert: " + alertText());
            } else {
                // The finished login's started intent is taken from its shadow and built into the
                // next screen.
                screen = open(shadowOf(signIn).getNextStartedActivity());
                show(screen, 2);
            }
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; its class is loaded and narrowed to Activity
        // before building.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private boolean alertShowing() {
        // getLatestDialog is null before any dialog has been shown; a dismissed dialog counts as
        // no alert.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
    }

    private void show(Activity activity, int n) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, which setup() has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/screen-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private void print(View view) {
        // Returning before the child loop skips a hidden view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field with a hint prints the hint in brackets, so hint X gives [X].
            // Otherwise the text prints, even when empty.
            String shown = text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        // Depth-first in child order; buttons and edit fields are TextViews, so they print too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
