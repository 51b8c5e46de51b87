/*
 * Drives the settings screen that opens right after sign-in. Return is refused with an alert until
 * a category is picked. Picking one stores its code and label, then the principal depot fetched
 * for it, and the typed date, all in preferences. After that, return closes the screen.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import com.ixsalin.clinisys.transfert.pharmacie.activity.ParametrageActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends ServerTestBase {

    @Test
    public void pickedCategorySavesItsPrincipalDepotAndTypedDateThenAllowsReturn() {
        // Without a saved category the menu opens the settings at once.
        ParametrageActivity settings = next(signIn(), ParametrageActivity.class);
        // Return is tried before any choice, so the refusal is checked while catDep is still
        // unset.
        click(settings, R.id.btnReturn);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.veuillez_chosir_category_depots), waitForAlert());
        assertFalse(settings.isFinishing());

        MaterialSpinner categories = (MaterialSpinner) settings.findViewById(R.id.spnCatDep);
        // The spinner is filled from a server response, so the test waits for the entry before
        // choosing it.
        waitUntil(() -> categories.getItems() != null && categories.getItems().contains("المخزن"));
        choose(settings, R.id.spnCatDep, "المخزن");
        assertEquals("MG", preference("catDep"));
        assertEquals("المخزن", preference("descDep"));
        // The depot arrives with a later response than the category, hence polling for MG01 rather
        // than asserting at once.
        waitUntil(() -> preference("depotSource").equals("MG01"));
        assertEquals("المخزن المركزي", preference("dateSource"));

        // Typing alone stores the date; no save step comes between.
        type(settings, R.id.txtdate, "15/03/2024");
        assertEquals("15/03/2024", preference("date"));
        click(settings, R.id.btnReturn);
        assertTrue(settings.isFinishing());
    }
}
