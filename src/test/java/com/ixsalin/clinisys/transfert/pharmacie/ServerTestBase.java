package com.ixsalin.clinisys.transfert.pharmacie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.MenuActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Configuration;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.pharmacy.PharmacyServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in pharmacy server on a free loopback port for each test and drives the app
 * against it, as a user would: the server address is the one typed at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected PharmacyServer server;

    @Before
    public void startServer() {
        server = PharmacyServer.start();
        Config.CURRENTE_DATE = 0L;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), 10 s at most. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Types into the field and clicks the button of the activity, like a user. */
    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the spinner's drop-down and taps the row showing this text, like a user. */
    protected void choose(Activity activity, int id, String text) {
        MaterialSpinner spinner = (MaterialSpinner) activity.findViewById(id);
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text + " in the drop-down");
    }

    /** The text of the last alert (Alerte.getAlerte) once it shows, or fails. */
    protected String waitForAlert() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return alertText();
    }

    protected String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = ((MaterialDialog) dialog).getContentView();
        return content == null ? "" : content.getText().toString();
    }

    /** The next activity the given one started, created and shown (null when none). */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the launcher screen with a seeded user and returns the menu it opens. */
    protected MenuActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUrl, server.url());
        type(login, R.id.txtUserName, "pharma");
        type(login, R.id.txtPassWord, "pharma123");
        click(login, R.id.btnConnexion);
        waitUntil(login::isFinishing);
        return next(login, MenuActivity.class);
    }

    /** Saves a preference through the app's own settings store (as the settings screen does). */
    protected void savePreference(String code, String valeur) {
        Configuration configuration = new Configuration();
        configuration.setCode(code);
        configuration.setValeur(valeur);
        TransfertFunction.setPreferenceConfigurations(org.robolectric.RuntimeEnvironment.getApplication(), configuration);
    }

    /** A preference as the app reads it ("" when unset). */
    protected String preference(String code) {
        return TransfertFunction.getConfigurationByCode(org.robolectric.RuntimeEnvironment.getApplication(), code).getValeur();
    }
}
