package com.ixsalin.clinisys.transfert.pharmacie;

import com.ixsalin.clinisys.transfert.pharmacie.activity.MenuActivity;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends ServerTestBase {

    @Test
    public void signInStoresUserAndServerDateThenOpensMenu() {
        savePreference("catDep", "PH");
        MenuActivity menu = signIn();
        assertNotNull(menu);
        assertTrue(new UserDAO(RuntimeEnvironment.getApplication()).getUserActive().getToken().length() > 0);
        assertTrue(Config.CURRENTE_DATE > 0);
    }
}
