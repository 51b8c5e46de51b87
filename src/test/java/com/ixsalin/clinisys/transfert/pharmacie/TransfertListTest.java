/*
 * Checks the request list. Only open requests of the depot within the period are listed. Tapping a
 * row opens a dialog with its lines and their quantities. The header check box ticks or unticks
 * every row, and only ticked requests feed the lines screen. text and ticks read rows back through
 * the shared row and tick helpers.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertDetailsDemandesActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TransfertListTest extends TransfertTestBase {

    @Test
    public void openRequestsOfDepotAndPeriodAreListedAndShowTheirLines() {
        ListTransfertActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rvQuittance);
        // DT000103 is of PH03, DT000104 older than the period, DT000105 satisfied
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("DT000101", text(row(rv, 0), R.id.txtNumBon));
        assertEquals("DT000102", text(row(rv, 1), R.id.txtNumBon));
        // The first request is dated yesterday, and day(-1) formats today minus one day.
        assertEquals(day(-1), text(row(rv, 0), R.id.txtDateBon));

        row(rv, 1).performClick();
        // The details come from the server, so the test waits for the dialog before reading it.
        waitForAlert();
        MaterialDialog details = dialog();
        assertEquals("DT000102", text(details.getCustomView(), R.id.txtNumDmd));
        RecyclerView detailRows = details.getCustomView().findViewById(R.id.rvArticleDetails);
        assertEquals(3, detailRows.getAdapter().getItemCount());
        assertEquals("7 of 12", text(row(detailRows, 1), R.id.txtQte) + " of " + text(row(detailRows, 1), R.id.txtQteReste)); // 1002 is partly served
    }

    @Test
    public void onlyTickedRequestsGoToTheLinesScreen() {
        ListTransfertActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rvQuittance);
        CheckBox all = list.findViewById(R.id.checkSatisfait);
        // Every listed request starts ticked.
        assertEquals("[true, true]", ticks(rv).toString());
        // The header box drives all rows both ways.
        all.setChecked(false);
        assertEquals("[false, false]", ticks(rv).toString());
        all.setChecked(true);
        assertEquals("[true, true]", ticks(rv).toString());

        // With DT000102 unticked, only DT000101 feeds the lines: 1001, 1003 and 1004 with needs of
        // 20, 10 and 30.
        tick(rv, 1).setChecked(false);
        ListTransfertDetailsDemandesActivity lines = openLines(list);
        List<String> needs = new ArrayList<>();
        for (DemandeTR line : lines.demandeTRs) needs.add(line.getCode() + "=" + line.getQuantiteRestante());
        assertEquals("[1001=20, 1003=10, 1004=30]", needs.toString());
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads each row's check box in adapter order, so the list is indexed like the rows.
     */
    private List<Boolean> ticks(RecyclerView rv) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            ticks.add(tick(rv, i).isChecked());
        }
        return ticks;
    }
}
