package com.ixsalin.clinisys.transfert.pharmacie;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceDetailsActivity;

/**
 * The receipt flow as a user reaches it: category PH, destination depot PH02, source
 * PH01, the menu's period set to the last 7 days.
 */
public abstract class QuittanceTestBase extends ServerTestBase {

    /** Signs in, picks the period in the menu and opens the receipt list (QU000201, QU000202). */
    protected ListQuittanceActivity openList() {
        // The first call signs in and sets the menu. Later calls in the same test reuse that menu.
        return openFromMenu(R.id.btnQuittance, ListQuittanceActivity.class);
    }

    /** Validates the list into the recovery screen and waits for its lines and remainders. */
    protected ListQuittanceDetailsActivity openDetails(ListQuittanceActivity list) {
        click(list, R.id.btnValdier);
        ListQuittanceDetailsActivity details = next(list, ListQuittanceDetailsActivity.class);
        // The enabled search button is taken as the sign that lines and remainders have loaded.
        waitUntil(() -> details.findViewById(R.id.btnRecherche).isEnabled());
        return details;
    }

    /** A field of the quantity dialog. */
    protected String text(MaterialDialog dialog, int id) {
        return ((TextView) dialog.getCustomView().findViewById(id)).getText().toString();
    }
}
