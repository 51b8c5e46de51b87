/*
 * Lists Quittance entries in a RecyclerView and, on a row tap, loads that entry's article details
 * from the server into a dialog. Rows show the request number, creation date, amount with two
 * decimals and getNumDoss value, plus a checkbox that writes its state back into the shared list
 * returned by getItems. A tap sends an authenticated Volley GET built from the activity's clinic
 * URL and the entry's code. The JSON reply is parsed into a list of DetailArticle and handed to
 * showAlerteDetails. That method replaces any open dialog and shows the articles through
 * DetailArticleAdapter.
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
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.DetailArticle;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransfertAdapter extends RecyclerView.Adapter<TransfertAdapter.MyViewHolder> {

    /**
     * Provides the clinic base URL, the user token and userDAO read by each detail request when a
     * row is tapped.
     */
    private ListTransfertActivity listTransfertActivity;
    private ArrayList<Quittance> quittances;
    private Context context;
    /**
     * Last detail dialog built, kept so a later one can dismiss it before opening.
     */
    MaterialDialog dialog;
    /**
     * Passed to customView. True wraps the dialog's custom layout in a scroll view.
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

    public TransfertAdapter(Context context,  ArrayList<Quittance> quittances, ListTransfertActivity listTransfertActivity) {
        this.quittances = quittances;
        this.context = context;
        this.listTransfertActivity = listTransfertActivity;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_transfert, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtNumBon.setText(quittances.get(position).getNumeroDemande());
        holder.txtDateBon.setText(DateFunction.getDate(quittances.get(position).getDateCreate()));
        // Two decimals with the French locale's comma separator. For example, 7.456 is shown as
        // "7,46".
        holder.txtMntbon.setText(String.format(Locale.FRANCE, "%.2f", quittances.get(position).getMontantHT()));
        holder.txtNumDoss.setText(quittances.get(position).getNumDoss());
        // detach the recycled listener so it does not update the previously bound item
        holder.checkSatisfait.setOnCheckedChangeListener(null);
        // Set while the listener is detached, so loading the model's value does not trigger a
        // write-back into the list.
        holder.checkSatisfait.setChecked(quittances.get(position).getSatisfait());
        // Alternating row colours: even positions get the light tint and odd ones white. For
        // example, row 1 is white.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        // The checkbox id holds the bound position, which the listener uses as the index of the
        // element to change.
        holder.checkSatisfait.setId(position);
        holder.checkSatisfait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkSatisfait, boolean b) {
                int id = checkSatisfait.getId();

                // Mutates the shared list element directly, so the caller sees the new state
                // through getItems.
                quittances.get(id).setSatisfait(b);
            }
        });

        // The row id holds the position so the click listener can find the tapped entry.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Each tap issues a new request, and its reply replaces any dialog already open.
                getListDetailsArticle(quittances.get(id));
            }
        });
    }

    public ArrayList<Quittance> getItems() {
        return this.quittances;
    }

    @Override
    public int getItemCount() {
        return quittances.size();
    }

    public void getListDetailsArticle(final Quittance quittance) {
        // The URL is the clinic base, then REST.DETAIL_TRANSFERT, then the entry's getCode, then
        // "/details". A code of 15 ends in "15/details".
        String url = listTransfertActivity.clinique.getUrlCli() + REST.DETAIL_TRANSFERT + quittance.getCode() + "/details";

        // Logs the full request URL at error level under LIST_TAG.
        Log.e("LIST_TAG", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("LIST_TAG", "onResponse: " + response);
                        // TypeToken captures the generic type List<DetailArticle>, which a plain
                        // class literal cannot express. Without it, Gson would not know the
                        // element type.
                        Type type = new TypeToken<List<DetailArticle>>() {
                        }.getType();

                        Gson gson = new Gson();

                        // The assignment to ArrayList works because Gson builds an ArrayList by
                        // default for a List target. An empty JSON array gives an empty list, and
                        // the dialog then shows no rows.
                        ArrayList<DetailArticle> list = gson.fromJson(response, type);

                        showAlerteDetails(list, quittance);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The first alert shows the error's response body. onErrorMessage may then
                        // handle the error, and a generic alert follows only when it returns
                        // false.
                        Alerte.getAlerte(listTransfertActivity, false, VolleyFunction.getResponseBodyFromVolleyError(error));
                        Log.e("LIST_TAG", "Error: " + error.getMessage());
                        if (!VolleyFunction.onErrorMessage(listTransfertActivity, context, error, listTransfertActivity.clinique, listTransfertActivity.userDAO)) {
                            Alerte.getAlerte(listTransfertActivity, false, "Une erreur est survenue !");
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when Volley sends the request, so it uses the token current at that moment
                // plus an Accept-Language header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", listTransfertActivity.user.getToken());
                headers.put("Accept-Language", "ar ");

                return headers;
            }
        };

        // Queued on the application-wide request queue. The method returns immediately and the
        // listeners run later on the main thread.
        TransfertApplication.getRequestQueue(this.context).add(stringRequest);
    }

    private void showAlerteDetails(ArrayList<DetailArticle> list, Quittance quittance){

        // Closes the earlier dialog so that only one detail dialog is visible.
        if (dialog != null) dialog.dismiss();

        // Built but not shown yet, so the custom layout's views can be found and filled first.
        dialog= new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.details))
                .maxIconSize(40)
                .positiveText(context.getResources().getString(R.string.fermer))
                .customView(R.layout.alerte_dialog_detail_article, wrapInScrollView)
                .build();

        //Inflate the view after the alert dialog is created so we can find the correct one
        RecyclerView rvArticleDetails= (RecyclerView) dialog.getView().findViewById(R.id.rvArticleDetails);
        // These ids must exist in alerte_dialog_detail_article. This dialog shows only the request
        // number and date above the list.
        TextView txtNumDmd= (TextView) dialog.getView().findViewById(R.id.txtNumDmd);
        TextView txtDate= (TextView) dialog.getView().findViewById(R.id.txtDate);

        txtNumDmd.setText(quittance.getNumeroDemande());
        txtDate.setText(DateFunction.getDate(quittance.getDateCreate()));

        // Setup errors for the inner list are printed and swallowed. The dialog still opens with
        // its number and date.
        try {
            // Binds the parsed articles to DetailArticleAdapter, with a vertical linear layout and
            // default item animations.
            DetailArticleAdapter detailArticleAdapter = new DetailArticleAdapter(context, list);
            rvArticleDetails.setLayoutManager(new LinearLayoutManager(context));
            rvArticleDetails.setItemAnimator(new DefaultItemAnimator());
            rvArticleDetails.setAdapter(detailArticleAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Displayed only after all fields and the list adapter are in place.
        dialog.show();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; row 5 reports 5, so ids follow list order rather than
        // content.
        return position;
    }
}
