/*
 * Checks sign-in against the test server. A good login stores the active user with a token, stores
 * the clinic with the server's address, and sets today's date at midnight. A missing or wrong
 * password keeps the login screen, shows an alert and leaves an empty token. A token the server
 * rejects ends the session and reopens the login screen with the clinic address filled in.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.app.Application;
import android.widget.EditText;

import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.MenuActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.ParametrageActivity;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInTest extends ServerTestBase {

    /**
     * The Robolectric application of the running test, used for the DAOs and for looking up
     * expected strings.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInStoresClinicUserAndServerDateThenOpensMenu() {
        // A saved category keeps the menu from opening the settings after sign-in.
        savePreference("catDep", "PH");
        signIn();
        User user = new UserDAO(app).getUserActive();
        assertEquals("pharma", user.getUserName());
        assertTrue(user.getToken().length() > 0);
        assertEquals(server.url(), new CliniqueDAO(app).getCliniqueByCodeCli(user.getCodeCli()).getUrlCli());
        // Config.CURRENTE_DATE must equal the start of today in the device's time zone, in epoch
        // milliseconds, so the stored server date carries no time of day.
        assertEquals(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), (long) Config.CURRENTE_DATE);
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefusedWithItsAlert() {
        // Built directly rather than through signIn, so each field can be filled or left empty by
        // hand.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUrl, server.url());
        type(login, R.id.txtUserName, "pharma");
        click(login, R.id.btnConnexion);
        // The password field is still empty on this first attempt.
        assertEquals(app.getString(R.string.veuillez_saisir_mot_de_passe), waitForAlert());

        // The first alert is dismissed so that waitForAlert picks up the next one and not the old
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        type(login, R.id.txtPassWord, "faux");
        click(login, R.id.btnConnexion);
        assertEquals(app.getString(R.string.nom_utilisateur_ou_mot_de_passe_incorrect), waitForAlert());
        assertFalse(login.isFinishing());
        // After the refusal an active user exists but its token is empty.
        assertEquals("", new UserDAO(app).getUserActive().getToken());
    }

    @Test
    public void tokenUnknownToServerEndsSessionAndReturnsToSignInWithClinicAddress() {
        // Without a saved category the menu opens the settings, whose first request gets the 401.
        MenuActivity menu = signIn();
        UserDAO userDAO = new UserDAO(app);
        User user = userDAO.getUserActive();
        // The changed user is saved back through addUser so the next request carries the unknown
        // token.
        user.setToken("expired");
        userDAO.addUser(user);

        ParametrageActivity settings = next(menu, ParametrageActivity.class);
        // Rejection shows this alert, finishes the settings screen and clears the stored token.
        assertEquals("تم الرفض ", waitForAlert());
        assertTrue(settings.isFinishing());
        assertEquals("", userDAO.getUserActive().getToken());
        LoginActivity login = next(settings, LoginActivity.class);
        // The reopened login screen gets the clinic's URL back in its address field.
        assertEquals(server.url(), ((EditText) login.findViewById(R.id.txtUrl)).getText().toString());
    }
}
