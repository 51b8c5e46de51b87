/*
 * Checks the receipt list end to end: the server's two open receipts appear as rows, tapping a row
 * shows that receipt's patient and articles in a dialog, and the header box ticks or unticks every
 * row. Validating then passes every receipt, each with its tick state, to
 * ListQuittanceDetailsActivity.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceDetailsActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.QuittanceDTO;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuittanceListTest extends QuittanceTestBase {

    @Test
    public void listsOpenReceiptsShowsOneAndValidatesTheTickedOnes() {
        ListQuittanceActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rvQuittance);
        // Rows follow the receipt numbers: 201 first, then 202.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("201", ((TextView) row(rv, 0).findViewById(R.id.txtNumBon)).getText().toString());
        assertEquals("202", ((TextView) row(rv, 1).findViewById(R.id.txtNumBon)).getText().toString());

        // Tapping a row fetches that receipt's details, so the dialog is waited for rather than
        // expected at once.
        row(rv, 0).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        MaterialDialog shown = dialog();
        assertEquals("DOS-1001", ((TextView) shown.getCustomView().findViewById(R.id.txtNumDoss)).getText().toString());
        assertTrue(((TextView) shown.getCustomView().findViewById(R.id.txtPatient)).getText().toString().contains("Ahmed Ali"));
        assertEquals(2, ((RecyclerView) shown.getCustomView().findViewById(R.id.rvArticleDetails)).getAdapter().getItemCount());
        ok(shown);

        // The header box toggles all rows: the first click clears both, the second ticks both.
        click(list, R.id.checkSatisfait); // untick all
        assertFalse(tick(rv, 0).isChecked() || tick(rv, 1).isChecked());
        click(list, R.id.checkSatisfait); // tick all
        assertTrue(tick(rv, 0).isChecked() && tick(rv, 1).isChecked());
        // With only the second receipt unticked, the validated list must carry satisfait true for
        // the first and false for the second.
        tick(rv, 1).performClick(); // untick QU000202

        click(list, R.id.btnValdier);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ListQuittanceDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Both receipts are sent, not only the ticked one; the tick travels in getSatisfait.
        ArrayList<QuittanceDTO> sent = (ArrayList<QuittanceDTO>) intent.getSerializableExtra("quittances");
        assertTrue(sent.get(0).getSatisfait());
        assertFalse(sent.get(1).getSatisfait());
    }
}
