/*
 * Exercises the lines screen of a transfer. A scanned label opens a quantity dialog, and the
 * quantities entered build per-line details that are stored, merged, reloaded and deleted.
 * Validation posts those details to the server. Each test starts from openList and openLines over
 * requests DT000101 and DT000102. The helpers line and alert turn screen state into strings for
 * the assertions.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertDetailsDemandesActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TransfertLinesTest extends TransfertTestBase {

    @Test
    public void scannedQuantityIsPostedAndBothScreensClose() {
        ListTransfertActivity list = openList();
        ListTransfertDetailsDemandesActivity lines = openLines(list);
        MaterialDialog quantity = scan(lines, label("1001", 20, "P500-S"));
        assertEquals("150", stock(quantity)); // P500-S and P500-L; the expired P500-E is not usable
        enter(quantity, "5");
        // The 5 lands on the first line, for 1001, before anything is sent.
        assertEquals(5, lines.demandeTRs.get(0).getQuantite());
        assertEquals(2.5f, lines.getListDetaisFromDemandeTR(lines.demandeTRs).get(0).getUnityPrice(), 0); // 1001's purchase price

        click(lines, R.id.btnValdier);
        // Validation first asks for confirmation, which this accepts.
        ok(dialog());
        assertEquals(string(R.string.success), waitForAlert());
        assertTrue(lines.isFinishing());
        // The activity is destroyed explicitly so the test can check that its polling was
        // cancelled with it.
        destroy(lines);
        assertTrue(pollCancelled(lines));
        // Handing the result back to the list makes the list finish too.
        returnResult(lines, list);
        assertTrue(list.isFinishing());

        // the server moved the stock and lowered what the requests still need
        ListTransfertDetailsDemandesActivity again = openLines(openList());
        // Fresh screens show the server's new state: 1001 needed 35, and after posting 5 it needs
        // 30, with nothing entered yet.
        assertEquals("1001 30 0", line(again, 0));
        // The 150 usable before, less the 5 moved, gives 145.
        assertEquals("145", stock(scan(again, label("1001", 20, "P500-S"))));
    }

    @Test
    public void badScansQuantitiesAndEmptyValidationAreRefused() {
        ListTransfertDetailsDemandesActivity lines = openLines(openList());
        // A label dated 30 days back hits the expired lot, and the unknown code 9999 gets the
        // not-found alert; either way scan returns the alert dialog.
        assertEquals(string(R.string.article_perime), alert(scan(lines, label("1001", -30, "P500-E"))));
        assertEquals(string(R.string.nexiste_pas), alert(scan(lines, label("9999", 20, "X"))));

        MaterialDialog quantity = scan(lines, label("1001", 20, "P500-S"));
        // Empty, zero and over-need quantities are each refused while the same dialog stays open,
        // so one dialog serves all three tries.
        enter(quantity, "");
        assertEquals(string(R.string.veuillez_chosir_qte), alertText());
        enter(quantity, "0");
        assertEquals(string(R.string.veuillez_saisie_qte_sup_a_zero), alertText());
        enter(quantity, "36"); // 35 still needed
        assertEquals(string(R.string.veuillez_sisir_qte_inferieur_ou_egal_qte_restance), alertText());
        assertTrue(quantity.isShowing());
        // No refused entry reaches the line's quantity.
        assertEquals(0, lines.demandeTRs.get(0).getQuantite());

        // With nothing entered, confirmed validation is refused and the screen stays open.
        click(lines, R.id.btnValdier);
        ok(dialog());
        assertEquals(string(R.string.veuillez_saisir_aumoins__un_article), alertText());
        assertFalse(lines.isFinishing());
    }

    @Test
    public void detailsAreStoredMergedReloadedDeletedAndWipedOnQuit() {
        ListTransfertActivity list = openList();
        ListTransfertDetailsDemandesActivity lines = openLines(list);
        scanAndEnter(lines, label("1001", 20, "P500-S"), "5");
        scanAndEnter(lines, label("1001", 20, "P500-S"), "3"); // same expiry and lot: merged
        scanAndEnter(lines, label("1001", 400, "P500-L"), "2");
        // The 5 and 3 merge into one detail of 8 at day 20, plus 2 at day 400, so 10 of the 35
        // needed are entered.
        assertEquals("1001 35 10 [8 " + day(20) + ", 2 " + day(400) + "]", line(lines, 0));

        // loaded again, the screen takes the stored details back
        lines = openLines(list);
        assertEquals("1001 35 10 [8 " + day(20) + ", 2 " + day(400) + "]", line(lines, 0));

        // Rows and their children are addressed by position. Clicking child 1 of the first line
        // row opens its details dialog.
        RecyclerView rv = lines.findViewById(R.id.rvRecuperation);
        child(row(rv, 0), 1).performClick(); // the designation
        MaterialDialog details = dialog();
        RecyclerView detailRows = details.getCustomView().findViewById(R.id.rvArticleDetails);
        child(row(detailRows, 1), 2).performClick(); // delete the P500-L detail
        // Removing the 2 leaves 8 entered and one stored detail for depot PH02.
        assertEquals("1001 35 8 [8 " + day(20) + "]", line(lines, 0));
        assertEquals(1, lines.detailTRDAO.getAllDetailsTR("PH02").size());
        // Delete-all clears both the line's details and the stored PH02 details.
        details.getCustomView().findViewById(R.id.btnSupprimerALL).performClick();
        assertEquals("1001 35 0", line(lines, 0));
        assertEquals(0, lines.detailTRDAO.getAllDetailsTR("PH02").size());

        // A detail for article 1003 is stored so that quitting has something to wipe.
        scanAndEnter(lines, label("1003", 30, "MOR-S"), "4");
        assertEquals(1, lines.detailTRDAO.getAllDetailsTR("PH02").size());
        click(lines, R.id.btnReturn);
        // Return, once confirmed, closes the screen and deletes every stored PH02 detail.
        ok(dialog());
        assertTrue(lines.isFinishing());
        assertEquals(0, lines.detailTRDAO.getAllDetailsTR("PH02").size());
    }

    /**
     * Error alerts are MaterialDialogs that keep their message in the content view.
     */
    private String alert(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    /** "code need entered [quantity expiry, ...]" of a line. */
    private static String line(ListTransfertDetailsDemandesActivity lines, int position) {
        DemandeTR line = lines.demandeTRs.get(position);
        List<String> details = new ArrayList<>();
        for (DemandeTR d : line.getDetails()) details.add(d.getQuantite() + " " + d.getDatePeremption());
        // Details are left out when there are none, so an untouched line reads 1001 35 0.
        // Otherwise List.toString adds them as [8 d1, 2 d2].
        return line.getCode() + " " + line.getQuantiteRestante() + " " + line.getQuantite() + (details.isEmpty() ? "" : " " + details);
    }
}
