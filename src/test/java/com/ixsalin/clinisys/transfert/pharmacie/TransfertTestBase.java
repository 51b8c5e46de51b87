package com.ixsalin.clinisys.transfert.pharmacie;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertDetailsDemandesActivity;

/**
 * The transfer flow as a user reaches it: sign-in, menu (category PH, depot PH02, source
 * PH01, the last 7 days), request list (DT000101, DT000102), lines screen.
 */
public abstract class TransfertTestBase extends ServerTestBase {

    /** A label as scanned: code;expiry (today plus the days, dd/MM/yyyy);lot;qty. */
    static String label(String code, int days, String lot) {
        // label("1001", 20, "P500-S") gives "1001;<today+20>;P500-S;1". The quantity in the label
        // is always 1; the real one is typed in the dialog.
        return code + ";" + day(days) + ";" + lot + ";1";
    }

    /** The request list opened from the menu (signing in the first time), once its rows are shown. */
    protected ListTransfertActivity openList() {
        return openFromMenu(R.id.btnTransfert, ListTransfertActivity.class);
    }

    /** Validates the list into the lines screen, once its lines are shown. */
    protected ListTransfertDetailsDemandesActivity openLines(ListTransfertActivity list) {
        click(list, R.id.btnValdier);
        ListTransfertDetailsDemandesActivity lines = next(list, ListTransfertDetailsDemandesActivity.class);
        // The adapter is set only once the lines are loaded; before that demandeTRs cannot be
        // relied on.
        waitUntil(() -> lines.demandeTRArticleAdapter != null);
        return lines;
    }

    /** Scans a label and enters the quantity in the dialog it opens. */
    protected void scanAndEnter(ListTransfertDetailsDemandesActivity lines, String label, String quantity) {
        enter(scan(lines, label), quantity);
    }

    /** The stock shown in the quantity dialog, once loaded. */
    protected String stock(MaterialDialog quantity) {
        EditText field = quantity.getCustomView().findViewById(R.id.txtQteStockAlert);
        // The stock loads after the dialog opens and the field stays empty until then, so an empty
        // stock would never satisfy this wait.
        waitUntil(() -> field.getText().length() > 0);
        return field.getText().toString();
    }
}
