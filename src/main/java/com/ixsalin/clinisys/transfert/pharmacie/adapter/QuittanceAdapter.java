/*
 * Lists QuittanceDTO entries in a RecyclerView and, when a row is tapped, fetches that entry's
 * details from the server and shows them in a dialog. Each row shows the display number, date,
 * amount and getNumdoss value, plus a checkbox whose state is written straight back into the list
 * that getItems exposes. A tap builds a Volley GET from the activity's clinic URL, sends the user
 * token, parses the reply with Gson into DetailsQuittance and passes it to showAlerteDetails. That
 * method keeps at most one dialog open and fills its inner list through MvtStoAdapter.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.TransfertApplication;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.DetailsQuittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.QuittanceDTO;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuittanceAdapter extends RecyclerView.Adapter<QuittanceAdapter.MyViewHolder> {

    /**
     * Supplies the clinic base URL, the user token and userDAO for every detail request. All three
     * are read when a row is tapped, not at construction.
     */
    private ListQuittanceActivity activity;
    private ArrayList<QuittanceDTO> quittances;
    private Context context;
    /**
     * Holds the most recently built detail dialog, so the next one can dismiss it first.
     */
    MaterialDialog dialog;
    /**
     * Passed to customView. True asks MaterialDialog to wrap the custom layout in a scroll view.
     */
    boolean wrapInScrollView = true;

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        private TextView txtNumBon, txtDateBon, txtMntbon, txtNumDoss;
        private CheckBox checkSatisfait;

        private MyViewHolder(View view) {
            super(view);
            txtNumBon = (TextView) view.findViewById(R.id.txtNumBon);
            txtDateBon= (TextView) view.findViewById(R.id.txtDateBon);
            txtMntbon = (TextView) view.findViewById(R.id.txtMntbon);
            txtNumDoss= (TextView) view.findViewById(R.id.txtNumDoss);
            checkSatisfait= (CheckBox) view.findViewById(R.id.checkSatisfait);
        }
    }

    public QuittanceAdapter(Context context,  ArrayList<QuittanceDTO> quittances, ListQuittanceActivity activity) {
        this.quittances = quittances;
        this.context = context;
        this.activity = activity;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_quittance, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtNumBon.setText(quittances.get(position).getNumaffiche());
        holder.txtDateBon.setText(DateFunction.getDate(quittances.get(position).getDatbon()));
        // Locale.FRANCE gives a comma decimal separator and %.3f gives three decimals. For
        // example, 12.5 becomes "12,500".
        holder.txtMntbon.setText(String.format(Locale.FRANCE, "%.3f", quittances.get(position).getMntbon()));
        holder.txtNumDoss.setText(quittances.get(position).getNumdoss());
        // detach the recycled listener so it does not update the previously bound item
        holder.checkSatisfait.setOnCheckedChangeListener(null);
        // The checkbox is set while no listener is attached. This keeps the value loaded from the
        // model from being written back as if the user had changed it.
        holder.checkSatisfait.setChecked(quittances.get(position).getSatisfait());
        // displaying alternate color for list
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        // Stores the position in the checkbox id, which the listener reads to pick the element to
        // update.
        holder.checkSatisfait.setId(position);
        holder.checkSatisfait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkSatisfait, boolean b) {
                int id = checkSatisfait.getId();

                // Updates the shared list element in place, so the caller sees the new value
                // through getItems without any other notification.
                quittances.get(id).setSatisfait(b);
            }
        });

        // Same position-in-id approach for the whole row, used by the click listener below.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Every tap sends a new request, and each reply replaces any dialog already open.
                getListDetailsArticle(quittances.get(id));
            }
        });
    }

    public ArrayList<QuittanceDTO> getItems() {
        return this.quittances;
    }


    @Override
    public int getItemCount() {
        return quittances.size();
    }

    /**
     * Builds the URL as the clinic base, then REST.DETAIL_QUITTANCE, then the entry's getNumbon,
     * and queues an asynchronous GET. Volley calls the listeners on the main thread, which is what
     * allows them to build and show dialogs directly.
     */
    public void getListDetailsArticle(final QuittanceDTO quittance) {
        final String url = activity.clinique.getUrlCli() + REST.DETAIL_QUITTANCE + quittance.getNumbon();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("LIST_TAG", "onResponse: " + response);
                        // Gson maps the whole JSON body onto DetailsQuittance. A body that is not
                        // valid JSON for it throws inside this listener.
                        DetailsQuittance list = new Gson().fromJson(response, DetailsQuittance.class);

                        showAlerteDetails(list, quittance);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The first alert shows the response body taken from the error.
                        // onErrorMessage then gets a chance to handle it, and only when it returns
                        // false does a second, generic alert appear.
                        Alerte.getAlerte(activity, false, VolleyFunction.getResponseBodyFromVolleyError(error));
                        Log.e("LIST_TAG", "Error: " + error.getMessage());
                        if (!VolleyFunction.onErrorMessage(activity, context, error, activity.clinique, activity.userDAO)) {
                            Alerte.getAlerte(activity, false, "Une erreur est survenue !");
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request. Each request carries the
                // current user's token and an Arabic Accept-Language.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", activity.user.getToken());
                headers.put("Accept-Language", "ar");

                return headers;
            }
        };

        // The request queue comes from the application class, so requests outlive this adapter.
        // The call returns at once and the reply arrives later through the listeners.
        TransfertApplication.getRequestQueue(this.context).add(stringRequest);
    }

    private void showAlerteDetails(DetailsQuittance list, QuittanceDTO quittance){

        // Closes any previous detail dialog so repeated taps do not stack dialogs.
        if (dialog != null) dialog.dismiss();

        // Built but not yet shown, so the custom view's children can be looked up and filled
        // before display.
        dialog= new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.details))
                .maxIconSize(40)
                .positiveText(context.getResources().getString(R.string.fermer))
                .customView(R.layout.alerte_dialog_detail_article_quittance, wrapInScrollView)
                .build();

        //Inflate the view after the alert dialog is created so we can find the correct one
        RecyclerView rvArticleDetails= (RecyclerView) dialog.getView().findViewById(R.id.rvArticleDetails);
        // Each lookup relies on the alerte_dialog_detail_article_quittance layout containing that
        // id.
        TextView txtNumDmd= (TextView) dialog.getView().findViewById(R.id.txtNumDmd);
        TextView txtDate= (TextView) dialog.getView().findViewById(R.id.txtDate);
        TextView txtMnt= (TextView) dialog.getView().findViewById(R.id.txtMnt);
        TextView txtNumDoss= (TextView) dialog.getView().findViewById(R.id.txtNumDoss);
        TextView txtPatient= (TextView) dialog.getView().findViewById(R.id.txtPatient);

        // Number, date and amount come from the tapped list entry. The file code and patient names
        // below come from the server reply.
        txtNumDmd.setText(quittance.getNumaffiche());
        txtDate.setText(DateFunction.getDate(quittance.getDatbon()));
        txtNumDoss.setText(list.getClient().getCode());
        // Joins the two name variants with " / ". Names "A" and "B" display as "A / B".
        txtPatient.setText(list.getClient().getNomCompletAr() + " / " + list.getClient().getNomCompletEn());
        txtMnt.setText(String.format(Locale.FRANCE, "%.3f", quittance.getMntbon()));

        // Any exception while setting up the inner list is only printed. The dialog is still shown
        // with its header fields filled.
        try {
            // Wires the reply's getMvtstoCollection to MvtStoAdapter, with a vertical linear
            // layout and default item animations.
            MvtStoAdapter mvtStoAdapter = new MvtStoAdapter(context, list.getMvtstoCollection());
            rvArticleDetails.setLayoutManager(new LinearLayoutManager(context));
            rvArticleDetails.setItemAnimator(new DefaultItemAnimator());
            rvArticleDetails.setAdapter(mvtStoAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown only after every field and the inner list are set.
        dialog.show();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; row 2 reports 2.
        return position;
    }
}
