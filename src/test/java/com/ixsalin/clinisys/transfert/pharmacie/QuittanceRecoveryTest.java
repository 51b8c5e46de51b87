/*
 * Covers recovering stock against the ticked receipts: scanning a label opens a quantity dialog,
 * the entered quantity is added to the matching line and saved locally under the depot, and
 * validating posts the lines so the receipts leave the list and untaken quantities come back as
 * remainders. The second test walks through each refusal of the scan and of the quantity dialog,
 * then shows that entered details survive reopening the screen and can be deleted one lot at a
 * time or all at once.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceDetailsActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;
import com.ixsalin.clinisys.transfert.pharmacie.model.MvtstoBTDTO;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuittanceRecoveryTest extends QuittanceTestBase {

    @Test
    public void recoversTheTickedReceiptsAndPostsTheRemainders() {
        ListQuittanceActivity list = openList();
        ListQuittanceDetailsActivity details = openDetails(list);
        assertEquals(7, details.demandeTRs.size()); // 2 + 3 receipt lines, 2 remainders
        // The label is the article code, an expiry date, a quantity and the unit BOI, separated by
        // semicolons; here article 1001 expiring in 20 days.
        MaterialDialog quantity = scan(details, "1001;" + day(20) + ";5;BOI");
        // The dialog shows 4 still to recover on 1001's first line, so 4 is the largest quantity
        // it accepts.
        assertEquals("4", text(quantity, R.id.txtQteResteAlert));
        enter(quantity, "4");
        assertEquals(4, details.demandeTRs.get(0).getQuantiteRecup());
        // The entry is saved under the destination depot PH02 at once, before any validation.
        assertEquals(1, details.detailDAO.getAllDetails("PH02").size());
        // getListDetaisFromDemandeTR turns the lines into the DTOs posted to the server; the first
        // carries the Arabic second designation and the price 2.5.
        MvtstoBTDTO posted = details.getListDetaisFromDemandeTR(details.demandeTRs).get(0);
        assertEquals("باراسيتامول 500 ملغ", posted.getSecondDesignation());
        assertEquals(2.5f, posted.getUnityPrice(), 0); // 1001's purchase price

        click(details, R.id.btnValdier);
        // Validation asks for confirmation before posting.
        ok(dialog());
        // The screen finishes only after the server has answered, and then the success alert
        // shows.
        waitUntil(details::isFinishing);
        assertEquals(string(R.string.success), alertText());
        destroy(details);
        // Destroying the screen must cancel its timer; a cancelled Timer throws
        // IllegalStateException on schedule, which pollCancelled reports as true.
        assertTrue(pollCancelled(details));
        // The list takes the details screen's result and finishes itself, so a fresh list is
        // opened from the menu.
        returnResult(details, list);
        assertTrue(list.isFinishing());

        ListQuittanceActivity after = openList();
        // Both receipts were validated, so none is left open.
        assertEquals(0, ((RecyclerView) after.findViewById(R.id.rvQuittance)).getAdapter().getItemCount());
        Map<String, Integer> remainders = new TreeMap<>();
        for (DemandeRecup line : openDetails(after).demandeTRs) remainders.put(line.getCodart(), line.getQuantite());
        // The TreeMap sorts by code so line order does not matter, but put keeps only the last
        // line for each code, so each article is expected once among the remainders.
        assertEquals("{1001=5, 1002=3, 1003=2, 1004=3}", remainders.toString());
    }

    @Test
    public void refusesWrongScansAndQuantitiesAndKeepsDetailsLocally() {
        ListQuittanceActivity list = openList();
        ListQuittanceDetailsActivity details = openDetails(list);
        // Validating with nothing entered is refused, and only after the confirmation.
        click(details, R.id.btnValdier);
        ok(dialog());
        assertEquals(string(R.string.veuillez_saisir_aumoins__un_article), alertText());
        // A label expired 30 days ago is refused as expired; the unknown code 9999 is refused as
        // not existing.
        scan(details, "1001;" + day(-30) + ";10;BOI");
        assertEquals(string(R.string.article_perime), alertText());
        scan(details, "9999;" + day(20) + ";5;BOI");
        assertEquals(string(R.string.nexiste_pas), alertText());

        // A lot expiring in 400 days opens the dialog, which then loads the stock: 150 in all, and
        // an earliest-expiry line naming 50 and the 20-day date.
        MaterialDialog quantity = scan(details, "1001;" + day(400) + ";5;BOI");
        waitUntil(() -> text(quantity, R.id.txtQteStockAlert).length() > 0);
        assertEquals("150", text(quantity, R.id.txtQteStockAlert));
        assertTrue(text(quantity, R.id.txtminDatePeremp).contains("50") && text(quantity, R.id.txtminDatePeremp).contains(day(20)));
        // Each pair is an entered quantity and the alert it must raise: empty, 5 which is above
        // the 4 remaining, and 0.
        String[][] refused = {{"", string(R.string.veuillez_chosir_qte)}, {"5", string(R.string.veuillez_sisir_qte_inferieur_ou_egal_qte_restance)},
                {"0", string(R.string.veuillez_saisie_qte_sup_a_zero)}};
        for (String[] c : refused) {
            enter(quantity, c[0]);
            assertEquals(c[1], alertText());
        }
        // The dialog's expiry date can be edited; an impossible date and today's date are refused
        // before the 400-day date is accepted.
        TextView date = quantity.getCustomView().findViewById(R.id.txtdatePerempAlert);
        date.setText("31/02/2030");
        enter(quantity, "1");
        assertEquals(string(R.string.date_invalide), alertText());
        date.setText(day(0));
        enter(quantity, "1");
        assertEquals(string(R.string.article_perime), alertText());
        date.setText(day(400));
        enter(quantity, "1");
        // Three entries in all, 1 and 2 on the 400-day lot and 1 on the 20-day lot, give two lots
        // and 4 recovered.
        enter(scan(details, "1001;" + day(400) + ";5;BOI"), "2");
        enter(scan(details, "1001;" + day(20) + ";5;BOI"), "1");
        assertEquals(2, details.demandeTRs.get(0).getDetails().size()); // same lot merged: 3 + 1
        assertEquals(4, details.demandeTRs.get(0).getQuantiteRecup());

        // Reopening from the same list builds a new screen, which reads the saved details back.
        ListQuittanceDetailsActivity again = openDetails(list);
        DemandeRecup line = again.demandeTRs.get(0);
        assertEquals(4, line.getQuantiteRecup());
        // The second child of the first row opens the dialog listing that line's saved lots.
        child(row(again.findViewById(R.id.rvRecuperation), 0), 1).performClick();
        MaterialDialog kept = dialog();
        RecyclerView rv = kept.getCustomView().findViewById(R.id.rvArticleDetails);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Deleting one lot lowers both the line's recovered count and the stored records, leaving
        // 1 unit and one record.
        child(row(rv, 0), 2).performClick(); // delete the 3 of the later lot
        assertEquals(1, line.getQuantiteRecup());
        assertEquals(1, again.detailDAO.getAllDetails("PH02").size());
        // Deleting everything empties both the line and the depot's stored details.
        kept.getCustomView().findViewById(R.id.btnSupprimerALL).performClick();
        assertEquals(0, line.getQuantiteRecup());
        assertEquals(0, again.detailDAO.getAllDetails("PH02").size());
    }
}
