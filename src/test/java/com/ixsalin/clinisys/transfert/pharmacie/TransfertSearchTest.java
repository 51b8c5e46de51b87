/*
 * Checks the article search opened from the lines screen. It lists the source depot's lots with
 * their stock less what is already entered. The list filters as the query changes, and a picked
 * lot comes back to the quantity dialog. Lots no request asks for, or with no stock left, are
 * refused. The helpers find rows by lot rather than by index, so the assertions do not depend on
 * row order.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertDetailsDemandesActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.RechercheTransfertArticleActivity;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.ArticleDTOAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TransfertSearchTest extends TransfertTestBase {

    @Test
    public void pickedStockLineComesBackToTheQuantityDialog() {
        ListTransfertDetailsDemandesActivity lines = openLines(openList());
        scanAndEnter(lines, label("1001", 20, "P500-S"), "5");
        RechercheTransfertArticleActivity search = openSearch(lines);
        assertEquals(9, rows(search).getAdapter().getItemCount()); // every lot of PH01
        assertEquals("45", quantity(search, "P500-S")); // 50 less the 5 entered

        // The query field is found by position: the search view's first child is a horizontal row
        // whose second child, after the arrow, is the EditText.
        EditText query = (EditText) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.searchView)).getChildAt(0)).getChildAt(1);
        // Changing the text fires the query listener. The filtered list is ready once two rows
        // remain.
        query.setText("amox");
        waitUntil(() -> rows(search).getAdapter().getItemCount() == 2);
        pick(search, "AMX-S");
        assertTrue(search.isFinishing());

        // Returning the picked lot makes the lines screen open its quantity dialog for it.
        returnResult(search, lines);
        MaterialDialog dialog = dialog();
        assertEquals("Amoxicilline 1 g comprimés", field(dialog, R.id.txtDesignationAlert));
        assertEquals(day(45), field(dialog, R.id.txtdatePerempAlert));
        assertEquals("7", field(dialog, R.id.txtQteResteAlert));
        enter(dialog, "3");
        // The amoxicillin line is the fourth (index 3). Its detail is the second stored for PH02,
        // after the 5 of 1001.
        assertEquals(3, lines.demandeTRs.get(3).getQuantite());
        assertEquals("AMX-S", lines.detailTRDAO.getAllDetailsTR("PH02").get(1).getArticle().getLotInter());
    }

    @Test
    public void articleNotOnTheRequestsOrOutOfStockIsRefused() {
        ListTransfertActivity list = openList();
        tick(list.findViewById(R.id.rvQuittance), 1).setChecked(false); // DT000102, the only one asking for 1002
        ListTransfertDetailsDemandesActivity lines = openLines(list);
        scanAndEnter(lines, label("1004", 60, "ADR-S"), "25"); // the whole lot
        RechercheTransfertArticleActivity search = openSearch(lines);
        // All 25 of the lot are entered, so the search shows 0 left.
        assertEquals("0", quantity(search, "ADR-S"));

        pick(search, "ADR-S");
        // Zero stock is refused with the designation followed by the not-in-stock text.
        assertEquals("Adrénaline 1 mg/ml injectable " + string(R.string.non_disponible_en_stock), alertText());
        pick(search, "AMX-S");
        // With DT000102 unticked, no line asks for this article, so it is refused as absent.
        assertEquals("Amoxicilline 1 g comprimés " + string(R.string.nexiste_pas), alertText());
        // Both refusals keep the search screen open.
        assertFalse(search.isFinishing());
    }

    private RechercheTransfertArticleActivity openSearch(ListTransfertDetailsDemandesActivity lines) {
        click(lines, R.id.btnRecherche);
        RechercheTransfertArticleActivity search = next(lines, RechercheTransfertArticleActivity.class);
        // The adapter is set only when the lots arrive, so rows are read after it exists.
        waitUntil(() -> rows(search).getAdapter() != null);
        return search;
    }

    private static RecyclerView rows(RechercheTransfertArticleActivity search) {
        return search.findViewById(R.id.rvArticle);
    }

    /**
     * Throws an AssertionError that names the lot when no row has it, so the test fails with a
     * clear message instead of an index error.
     */
    private static int position(RechercheTransfertArticleActivity search, String lot) {
        ArticleDTOAdapter adapter = (ArticleDTOAdapter) rows(search).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getLotInter().equals(lot)) return i;
        }
        throw new AssertionError("no lot " + lot);
    }

    private String quantity(RechercheTransfertArticleActivity search, String lot) {
        return ((TextView) row(rows(search), position(search, lot)).findViewById(R.id.txtQte)).getText().toString();
    }

    private void pick(RechercheTransfertArticleActivity search, String lot) {
        row(rows(search), position(search, lot)).performClick();
    }

    private static String field(MaterialDialog dialog, int id) {
        return ((TextView) dialog.getCustomView().findViewById(id)).getText().toString();
    }
}
