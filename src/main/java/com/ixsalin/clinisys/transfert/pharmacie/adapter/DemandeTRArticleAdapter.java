/*
 * Shows one row per requested transfer line (DemandeTR) in a RecyclerView, tinting each row by how
 * its remaining quantity compares with the requested quantity. Tapping a row's designation takes
 * one of two paths. When the line already has detail entries, a dialog lists them through
 * DetailArticleDemandeTRAdapter, and delete actions go back to the owning activity by position.
 * Otherwise a JSON POST to the clinic's stock search endpoint fetches stock for the article in the
 * configured source depot, and a tooltip shows the summed quantity. The adapter keeps the caller's
 * list object, not a copy.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.TransfertApplication;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertDetailsDemandesActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tooltip.Tooltip;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DemandeTRArticleAdapter extends RecyclerView.Adapter<DemandeTRArticleAdapter.MyViewHolder> {
    private Context context;
    /**
     * The caller's list itself; click handlers and the activity's delete calls address entries in
     * it by their adapter position.
     */
    private ArrayList<DemandeTR> demandeTRs;
    /**
     * Owning screen: source of string resources, configuration, the clinic base URL, the user
     * token, the DAO used on errors and the detail-deletion callbacks.
     */
    private ListTransfertDetailsDemandesActivity listTransfertDetailsDemandesActivity;

    @Override
    public int getItemCount() {
        return demandeTRs.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

              /* l'introduction des attributs de chaque une ligne*/
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_article_demande_tr, parent, false);
        return new MyViewHolder(itemView);

    }

    public DemandeTRArticleAdapter(Context context, ListTransfertDetailsDemandesActivity listTransfertDetailsDemandesActivity , ArrayList<DemandeTR> demandeTRs) {
        this.demandeTRs = demandeTRs;
        this.context = context;
        this.listTransfertDetailsDemandesActivity=listTransfertDetailsDemandesActivity;
    }

    /**
     * Same value as getItemCount, kept for list-style callers.
     */
    public int getCount() {
        return demandeTRs.size();
    }

    public DemandeTR getItem(int position) {
        return demandeTRs.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so an item's id changes whenever rows before it are
        // inserted or removed.
        return  i;
    }

    public ArrayList<DemandeTR> getItems() {
        return demandeTRs;
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtDesignation;
        TextView txtQte;
        TextView txtQteRestante;
        TextView txtUnite;
        View ligneTxtRestante;
        LinearLayout linRow;
        TextView btnInfo ;
        View itemView;

        MyViewHolder(View view) {
            super(view);
            txtDesignation= (TextView) view.findViewById(R.id.txtDesignation);
            txtQte = (TextView) view.findViewById(R.id.txtQte);
            txtQteRestante= (TextView) view.findViewById(R.id.txtQteRestante);
            txtUnite= (TextView) view.findViewById(R.id.txtUnite);
            ligneTxtRestante = view.findViewById(R.id.ligneTxtRestante);
            linRow= (LinearLayout) view.findViewById(R.id.linRow);
            btnInfo= (TextView) view.findViewById(R.id.btnInfo);
            this.itemView = view;
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The whole binding sits in a try block: a null article, unit or details list throws, the
        // trace is printed, and fields not yet set keep whatever the recycled holder showed
        // before.
        final DemandeTR demandeTR = demandeTRs.get(position);
        try {


            // The font is loaded from assets on every bind; the texts set below are glyph code
            // points in that icon font, not readable characters.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontello.ttf");
            holder.btnInfo.setTypeface(font);
            // Perishable articles get one glyph and colour, all other articles get the other.
            if(demandeTR.getArticle().isPerissable()){
                holder.btnInfo.setText("\uf274");
                holder.btnInfo.setTextColor(Color.parseColor("#42000000"));
            }else{
            holder.btnInfo.setText("\uf273");
                holder.btnInfo.setTextColor(Color.parseColor("#3276b1"));
            }

            // Lines that already have detail entries show their designation and quantity in bold;
            // the other fields are filled the same way in both branches.
            if (demandeTRs.get(position).getDetails().size() > 0) {
                holder.txtDesignation.setText(OtherFunction.fromHtml("<b>" + demandeTR.getArticle().getDesignation() + "</b>"));

                holder.txtQte.setText(OtherFunction.fromHtml("<b>" + demandeTR.getQuantite()));
                holder.txtQteRestante.setText("" + demandeTR.getQuantiteRestante());
                holder.txtUnite.setText("" + demandeTR.getArticle().getUnite().getDesignation());
            } else {
                holder.txtDesignation.setText(OtherFunction.fromHtml(demandeTR.getArticle().getDesignation()));
                holder.txtQte.setText("" + demandeTR.getQuantite());
                holder.txtQteRestante.setText("" + demandeTR.getQuantiteRestante());
                holder.txtUnite.setText("" + demandeTR.getArticle().getUnite().getDesignation());

            }

            // The row position is stored as the view id so the listener can find its item; it
            // reads demandeTRs at tap time rather than the captured demandeTR.
            holder.txtDesignation.setId(position);
            holder.txtDesignation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = v.getId();


                    // With detail entries the dialog opens and receives the position, so later
                    // deletes target this line; with none, a stock lookup runs and its tooltip is
                    // anchored on the tapped view.
                    if (demandeTRs.get(pos).getDetails().size() > 0) {
                        showAlerteDetails(demandeTRs.get(pos).getDetails(), demandeTRs.get(pos).getArticle().getDesignation(), demandeTRs.get(pos).getArticle().getCodeSaisi(), demandeTRs.get(pos).getArticle().getPrixAchat(),listTransfertDetailsDemandesActivity, pos);
                    } else {
                        getArticleStock(demandeTRs.get(pos).getArticle().getCode(),demandeTRs.get(pos).getArticle().getUnite().getCode(),listTransfertDetailsDemandesActivity, demandeTRs.get(pos), v);
                    }


                }
            });
            holder.btnInfo.setId(position);
            holder.btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Green when remaining equals requested or remaining is zero; white when requested is
            // zero and remaining is neither; pink otherwise. Example: requested 10, remaining 10
            // or 0 gives green; remaining 4 gives pink; requested 0 with remaining 3 gives white.
            if(demandeTR.getQuantiteRestante() == demandeTR.getQuantite() || demandeTR.getQuantiteRestante()==0){
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.greenBackground));
            }else if(demandeTR.getQuantite()==0){
                holder.linRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }else{
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.pinkBackground));

            }

            } catch(Exception ex){
        ex.printStackTrace();
    }
}
    /**
     * Tooltip shown above the view. Tapping it does not close it, but it can be cancelled. It
     * lists the input code, the purchase price, the quantity already held on the DemandeTR itself,
     * and the freshly summed quantityInStore argument.
     */
    public void showDetail(DemandeTR demandeTR,View view,int quantityInStore) {







        Tooltip.Builder builder =new Tooltip.Builder(view);
          builder.setCancelable(true)
                .setDismissOnClick(false)
                .setCornerRadius(10f)
                .setMargin(-15f)
                .setBackgroundColor(Color.parseColor("#2770B0"))
                .setTextColor(Color.parseColor("#FFFFFF"))
                .setGravity(Gravity.TOP)
                .setText(listTransfertDetailsDemandesActivity.getResources().getString(R.string.code)+" "+demandeTR.getArticle().getCodeSaisi() +"\n"+
                        listTransfertDetailsDemandesActivity.getResources().getString(R.string.prix)+" "+String.format(Locale.FRANCE, "%.2f",demandeTR.getArticle().getPrixAchat()) +"\n"+
                        listTransfertDetailsDemandesActivity.getResources().getString(R.string.qte_disponible_dmd)+" "+demandeTR.getQuantityInStore() +"\n"+
                        listTransfertDetailsDemandesActivity.getResources().getString(R.string.qte_disponible)+" "+quantityInStore+"\n"
                )
                .show();
    }

    /**
     * Posts a stock search for one article in the source depot. On success it adds up the
     * quantities of the returned entries whose unit code matches uniteCode, ignoring case.
     * Example: entries (BOITE, 5), (boite, 3), (UNITE, 2) with uniteCode "BOITE" give 8, which is
     * then passed to showDetail.
     */
    public void getArticleStock(final String articleId, final String uniteCode, final ListTransfertDetailsDemandesActivity activity, final DemandeTR demandeTR, final View view) {

        // The depot code comes from the "depotSource" configuration entry and is appended to the
        // search URL together with detailed=false.
        String codeDepot= TransfertFunction.getConfigurationByCode(activity,"depotSource").getValeur();
        String url =activity.clinique.getUrlCli()+REST.POST_SEARCHES + codeDepot+"&detailed=false";
        List<Integer> listCode = new ArrayList<>();
        // articleId must parse as an integer; otherwise a NumberFormatException is thrown here,
        // before any request is queued. The body is a one-element JSON array such as [42].
        listCode.add(Integer.valueOf(articleId));
        final Gson gson = new Gson();
        final String reqBody = gson.toJson(listCode);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("ListTransfertTAG", response);
                        ArrayList<ArticleDTO> articleDTOS;
                        int quantityInStore=0;

                        try {


                            articleDTOS = gson.fromJson(response, new TypeToken<List<ArticleDTO>>() {
                            }.getType());


                            // An empty array leaves the total at 0 and the tooltip still appears;
                            // a parse failure or a null unit code ends in the catch, and no
                            // tooltip is shown.
                            if (articleDTOS.size() > 0) {
                                for (int i=0;i<articleDTOS.size();i++) {
                                   if(articleDTOS.get(i).getUnityCode().equalsIgnoreCase(uniteCode) ) {
                                       quantityInStore += articleDTOS.get(i).getQuantity();

                                   }
                                }


                            }
                            showDetail( demandeTR,view,quantityInStore);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // The shared error handler gets the first chance to react; only when it
                        // returns false does a generic retry alert appear.
                        if (!VolleyFunction.onErrorMessage(activity, activity, error, activity.clinique,activity.userDAO)) {
                            Alerte.getAlerte(activity,false,activity.getResources().getString(R.string.veuillez_reesseyer));
                        }

                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return reqBody == null ? null : reqBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", reqBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The current user's token authenticates the call; the language header is always
                // "ar".
                map.put("x-auth-token", activity.user.getToken());
                map.put("Accept-Language", "ar");
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // Caching is turned off, so each tap fetches current stock instead of a stored response.
        postRequest.setShouldCache(false);
        // 5 s timeout with no retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0, // maxNumRetries = 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide Volley queue; Volley delivers both callbacks on the main
        // thread, so they may touch views.
        TransfertApplication.getRequestQueue(activity).add(postRequest);

    }

    /**
     * Builds a dialog titled with the designation. It shows the code, the price to three decimals
     * and a list of detailsList entries. The list adapter receives the same list object and
     * posRecuperation, so its per-row deletes reach the activity with the parent line's position.
     */
    public void showAlerteDetails(final ArrayList<DemandeTR> detailsList, String designation, String code, double prix, final ListTransfertDetailsDemandesActivity listTransfertDetailsDemandesActivity, int posRecuperation) {

        Log.e("detailsList",detailsList.toString());

        // build the dialog
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(designation)
                .maxIconSize(40)
                .positiveText(listTransfertDetailsDemandesActivity.getResources().getString(R.string.fermer))


                .customView(R.layout.alerte_dialog_detail_article_recuperation, true)
                .build();


        RecyclerView rvArticleDetails = (RecyclerView) dialog.getView().findViewById(R.id.rvArticleDetails);
        View btnSupprimerALL = dialog.getView().findViewById(R.id.btnSupprimerALL);

        TextView txtPrix = (TextView) dialog.getView().findViewById(R.id.txtPrix);
        TextView txtCode = (TextView) dialog.getView().findViewById(R.id.txtCode);

        final DetailArticleDemandeTRAdapter detailDemandeArticleAdapter = new DetailArticleDemandeTRAdapter(context, detailsList, listTransfertDetailsDemandesActivity, posRecuperation);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(listTransfertDetailsDemandesActivity);
        // For an empty list the linRow view is shrunk to 0×0.
        if (detailsList.size() == 0) {

            hideView(dialog.getView().findViewById(R.id.linRow));

        }
        rvArticleDetails.setLayoutManager(mLayoutManager);
        rvArticleDetails.setItemAnimator(new DefaultItemAnimator());

        rvArticleDetails.setAdapter(detailDemandeArticleAdapter);

        // Three decimals here, while the stock tooltip uses two.
        txtPrix.setText( String.format(Locale.FRANCE, "%.3f", prix));

        txtCode.setText(code);


        btnSupprimerALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The activity removes the details stored for posRecuperation first; if that
                    // throws, the local list is left untouched and nothing is refreshed.
                    listTransfertDetailsDemandesActivity.deleteAllDetailsByPosition(posRecuperation);
                    detailsList.clear();
                    // After clearing the shared list, the dialog's adapter redraws with zero rows.
                    detailDemandeArticleAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        dialog.show();


    }

    /**
     * Collapses a view by giving it zero-size LinearLayout parameters; its visibility is not
     * changed.
     */
    void hideView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));


    }
}
