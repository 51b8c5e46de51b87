/*
 * Tests the article search opened from the recovery screen: it lists the source depot's lots,
 * filters them by the typed text, shows each lot's quantity less what the lines already hold, and
 * returns the tapped lot to the recovery screen as a result. Refusals are checked for an article
 * on no receipt line and for a lot whose stock is already taken.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceDetailsActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.RechercheRecupArticleActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;
import com.lapism.searchview.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuittanceSearchTest extends QuittanceTestBase {

    /** The recovery screen of receipt QU000201 only (1001 x4, 1003 x2, remainders 1001 x3, 1004 x2). */
    private ListQuittanceDetailsActivity openFirstReceipt() {
        ListQuittanceActivity list = openList();
        // Both receipts start ticked, so clicking the second row's box leaves only QU000201 for
        // the recovery screen.
        tick(list.findViewById(R.id.rvQuittance), 1).performClick();
        return openDetails(list);
    }

    /** The search screen as the recovery screen opens it, once the whole source stock shows (9 lots). */
    private RechercheRecupArticleActivity open(Intent request) {
        // The request intent carries the lines as the "demandeTRs" extra, so it can be reused with
        // altered lines.
        RechercheRecupArticleActivity search = Robolectric.buildActivity(RechercheRecupArticleActivity.class, request).setup().get();
        // An empty query lists every lot; waiting for all 9 rows shows that the stock reply has
        // arrived.
        search(search, "", 9);
        return search;
    }

    private RecyclerView search(RechercheRecupArticleActivity search, String text, int rows) {
        ((SearchView) search.findViewById(R.id.searchView)).setText(text);
        RecyclerView rv = search.findViewById(R.id.rvArticle);
        // The rows change asynchronously, so waiting for an exact count tells the filtered result
        // apart from the previous one.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    @Test
    public void narrowsTheStockSubtractsWhatIsTakenAndReturnsThePick() {
        ListQuittanceDetailsActivity details = openFirstReceipt();
        // Taking 3 from the 20-day lot first lets the search show that lot less those 3.
        enter(scan(details, "1001;" + day(20) + ";5;BOI"), "3");
        click(details, R.id.btnRecherche);
        Intent request = shadowOf(details).getNextStartedActivity();
        RechercheRecupArticleActivity search = open(request);

        RecyclerView rv = search(search, "para", 3); // lots P500-E, P500-S, P500-L
        // The second row, lot P500-S, shows 47: its 50 in stock less the 3 already entered on the
        // line.
        assertEquals("47", ((TextView) row(rv, 1).findViewById(R.id.txtQte)).getText().toString());
        row(rv, 1).performClick();
        assertTrue(search.isFinishing());
        // The tap ends the search with RESULT_OK and extras code, date, qte, unityID and lotInter
        // describing the lot.
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("1001 " + day(20) + " 47 BOI P500-S", picked.getStringExtra("code") + " " + picked.getStringExtra("date") + " "
                + picked.getIntExtra("qte", 0) + " " + picked.getStringExtra("unityID") + " " + picked.getStringExtra("lotInter"));

        // Handing the pick back opens the quantity dialog as a scan does; 1 more unit on the same
        // lot merges into its detail, giving 4 in one detail.
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, picked);
        enter(dialog(), "1");
        assertEquals(4, details.demandeTRs.get(0).getQuantiteRecup());
        assertEquals(1, details.demandeTRs.get(0).getDetails().size());
    }

    @Test
    public void refusesAnArticleNotOnTheLinesOrWithoutStock() {
        ListQuittanceDetailsActivity details = openFirstReceipt();
        click(details, R.id.btnRecherche);
        Intent request = shadowOf(details).getNextStartedActivity();
        RechercheRecupArticleActivity search = open(request);
        // The amoxicillin rows exist in stock, but no receipt line holds that article, so the tap
        // raises an alert and the search stays open.
        row(search(search, "amox", 2), 1).performClick();
        assertEquals("Amoxicilline 1 g comprimés " + string(R.string.nexiste_pas), alertText());
        assertFalse(search.isFinishing());

        // Adding a detail of 100 on P500-L to the first line makes the search subtract it, so that
        // lot then shows 0 and is refused as unavailable.
        ArrayList<DemandeRecup> lines = (ArrayList<DemandeRecup>) request.getSerializableExtra("demandeTRs");
        DemandeRecup taken = new DemandeRecup();
        taken.setLotInter("P500-L");
        taken.setQuantiteRecup(100);
        lines.get(0).getDetails().add(taken); // the whole lot already taken
        // putExtra replaces the lines in the same request, so the new search sees the added
        // detail.
        search = open(request.putExtra("demandeTRs", lines));
        RecyclerView rv = search(search, "para", 3);
        assertEquals("0", ((TextView) row(rv, 2).findViewById(R.id.txtQte)).getText().toString());
        row(rv, 2).performClick();
        assertEquals("Paracétamol 500 mg comprimés " + string(R.string.non_disponible_en_stock), alertText());
        assertFalse(search.isFinishing());
    }
}
