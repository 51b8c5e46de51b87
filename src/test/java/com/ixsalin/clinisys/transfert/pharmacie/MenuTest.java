/*
 * Drives MenuActivity after a real sign-in against the server from ServerTestBase: picking a depot
 * saves its code as a preference, and the chosen period and depot appear in the headers of the
 * transfer and receipt lists. The second test checks the menu's refusals: a date that does not
 * exist, then a missing depot, each raise an alert and start nothing.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.activity.MenuActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends ServerTestBase {

    @Test
    public void pickedDepotAndPeriodOpenTransferAndReceiptLists() {
        // The category is saved before signing in so that the menu offers the depots of category
        // PH once it opens.
        savePreference("catDep", "PH");
        MenuActivity menu = signIn();
        MaterialSpinner depots = (MaterialSpinner) menu.findViewById(R.id.spnDepot);
        // The depot names arrive in a Volley reply, so the looper is run until the drop-down is
        // filled.
        waitUntil(() -> depots.getItems() != null && depots.getItems().size() > 0);
        assertEquals(Arrays.asList("قسم الاستعجالي", "قسم الجراحة"), depots.getItems());
        choose(menu, R.id.spnDepot, "قسم الجراحة");
        // Picking the second row, "قسم الجراحة", stores its code PH03 in the "depot" preference.
        assertEquals("PH03", preference("depot"));
        type(menu, R.id.txtDu, "01/03/2024");

        // Today is computed through the app's own DateFunction and Config.CURRENTE_DATE, so the
        // header and the assertion share one notion of today.
        String today = DateFunction.getDate(Config.CURRENTE_DATE);
        // The transfer header must hold 000301 and the receipt header 000201; both also show the
        // start date, today as date and end, and the depot's name.
        assertHeader(open(menu, R.id.btnTransfert, ListTransfertActivity.class), "000301", today);
        assertHeader(open(menu, R.id.btnQuittance, ListQuittanceActivity.class), "000201", today);
    }

    @Test
    public void invalidDateOrMissingDepotIsRefused() {
        savePreference("catDep", "AD"); // a category without destination depots
        MenuActivity menu = signIn();
        // 31/02/2024 does not exist, so the date check refuses it before any depot check.
        type(menu, R.id.txtAu, "31/02/2024");
        click(menu, R.id.btnTransfert);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.date_invalide), waitForAlert());

        ShadowDialog.getLatestDialog().dismiss();
        // A real date lets the depot check run; category AD offers no depot to pick, so this
        // refusal is about the depot.
        type(menu, R.id.txtAu, "28/02/2024");
        click(menu, R.id.btnQuittance);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.veuillez_choisir_depot), waitForAlert());
        // Neither refusal may start an activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    private <T extends Activity> T open(MenuActivity menu, int button, Class<T> list) {
        click(menu, button);
        // The list starts asynchronously, so the looper runs until a start is queued; peek leaves
        // it in place for next to take.
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return next(menu, list);
    }

    private void assertHeader(Activity list, String numero, String today) {
        String header = ((TextView) list.findViewById(R.id.txtDescrip)).getText().toString();
        // Each part only has to appear somewhere in the header; a failure prints the whole header
        // with the missing part.
        for (String part : new String[]{numero, "Date: " + today, "Du : 01/03/2024", "Au : " + today, "Service de chirurgie"}) {
            assertTrue(header + " lacks " + part, header.contains(part));
        }
    }
}
