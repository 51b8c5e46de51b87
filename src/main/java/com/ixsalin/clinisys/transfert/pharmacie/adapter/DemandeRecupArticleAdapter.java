/*
 * Shows a list of DemandeRecup rows in a RecyclerView: designation, recovered quantity, remaining
 * quantity, unit, and a row colour set by the reste flag and the quantities. Tapping a designation
 * depends on whether the row has detail lines. If it does, a MaterialDialog lists them through
 * DetailArticleDemandeRecupAdapter and can clear them through the host
 * ListQuittanceDetailsActivity. If it does not, a Volley POST fetches the article's stock in the
 * configured source depot, and a tooltip shows the summed quantity. The adapter keeps the caller's
 * list by reference, and the host activity supplies the configuration, clinic URL, user token and
 * deletion.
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
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceDetailsActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;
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

public class DemandeRecupArticleAdapter extends RecyclerView.Adapter<DemandeRecupArticleAdapter.MyViewHolder> {

    /**
     * Rows as passed to the constructor, not copied; every count, bind and click reads this same
     * list.
     */
    private ArrayList<DemandeRecup> demandeTRs;

    /**
     * Used for the icon font asset, colour resources and the dialog builder.
     */
    private Context context;

    /**
     * Supplies depot configuration, clinic URL, user token and error handling for the stock
     * request, and performs detail deletion from the dialog.
     */
    private ListQuittanceDetailsActivity activity;

    public DemandeRecupArticleAdapter(Context context, ListQuittanceDetailsActivity activity,
                                      ArrayList<DemandeRecup> demandeTRs) {
        this.demandeTRs = demandeTRs;
        this.context = context;
        this.activity = activity;
    }

    public int getCount() {
        return demandeTRs.size();
    }


    public DemandeRecup getItem(int position) {
        return demandeTRs.get(position);
    }


    /**
     * Returns the live list, so a caller that changes it must notify the adapter to redraw.
     */
    public ArrayList<DemandeRecup> getItems() {
        return demandeTRs;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the DemandeRecup, when rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return demandeTRs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtDesignation, txtQte, txtQteRestante, txtUnite;
        LinearLayout linRow;
        TextView btnInfo;
        View ligneTxtRestante, itemView;

        /**
         * Caches every child view once here, before onBindViewHolder overwrites the ids of
         * txtDesignation and btnInfo with positions, so later lookups by resource id are not
         * needed.
         */
        MyViewHolder(View view) {
            super(view);

            txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            txtQte = (TextView) view.findViewById(R.id.txtQte);
            txtQteRestante = (TextView) view.findViewById(R.id.txtQteRestante);
            txtUnite = (TextView) view.findViewById(R.id.txtUnite);
            ligneTxtRestante = view.findViewById(R.id.ligneTxtRestante);
            linRow = (LinearLayout) view.findViewById(R.id.linRow);
            btnInfo = (TextView) view.findViewById(R.id.btnInfo);
            itemView = view;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {




        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_article_demande_recup,
                parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DemandeRecup recup = demandeTRs.get(position);

        try {

            // The font is loaded from assets on every bind; if it is missing the exception is
            // caught below and the row stays partly bound.
            Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fontello.ttf");

            holder.btnInfo.setTypeface(iconFont);
            if (recup.getPerissable() != null && recup.getPerissable())
            {
                holder.btnInfo.setText("\uf274");
                holder.btnInfo.setTextColor(Color.parseColor("#42000000"));

            }
            else {
                holder.btnInfo.setText("\uf273");
                holder.btnInfo.setTextColor(Color.parseColor("#3276b1"));

            }
            // Rows with detail lines show designation and recovered quantity in bold; a null
            // details list throws here and is caught at the end of the method.
            if (demandeTRs.get(position).getDetails().size()>0) {
                holder.txtDesignation.setText(OtherFunction.fromHtml("<b>" + recup.getDesart() + "</b>" ));
                holder.txtQte.setText(OtherFunction.fromHtml("<b>" + recup.getQuantiteRecup()));
                holder.txtQteRestante.setText("" + recup.getQuantite());
                holder.txtUnite.setText("" + recup.getUnityDesignation());
            }
            else
            {

                holder.txtDesignation.setText(OtherFunction.fromHtml(recup.getDesart()));
                holder.txtQte.setText("" + recup.getQuantiteRecup());
                holder.txtQteRestante.setText("" + recup.getQuantite());
                holder.txtUnite.setText("" + recup.getUnityDesignation());

            }

            // A null flag counts as a bon line.
            if (Boolean.TRUE.equals(recup.getReste()))
                holder.txtDesignation.setTextColor(Color.BLUE);
            else
                holder.txtDesignation.setTextColor(Color.BLACK);

            // The position is stored as the view id so the shared click handler can read it back;
            // rebinding a recycled holder overwrites it with the new position.
            holder.txtDesignation.setId(position);
            holder.txtDesignation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = view.getId();
                    // Rows with details open the detail dialog; other rows ask the server for
                    // stock and anchor the tooltip on the tapped designation.
                    if(demandeTRs.get(position).getDetails().size()>0)
                        showAlerteDetails(demandeTRs.get(position).getDetails(), demandeTRs.get(position).getDesart(),
                                demandeTRs.get(position).getCodeSaisi(),demandeTRs.get(position).getPriach(), activity, position);
                    else
                    {
                        getArticleStock(demandeTRs.get(position).getCodart(),demandeTRs.get(position).getUnityCode(),activity,demandeTRs.get(position),view);
                    }

                }
            });

            holder.btnInfo.setId(position);
            holder.btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // With reste true the row is green when nothing remains or all was recovered, else
            // pink: quantite 5 with quantiteRecup 5 is green, quantite 3 with quantiteRecup 5 is
            // pink. Any other flag gives white.
            if (Boolean.TRUE.equals(recup.getReste())) {
                if (recup.getQuantite() == 0 || recup.getQuantite() == recup.getQuantiteRecup())
                    holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.greenBackground));
                else
                    holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.pinkBackground)); // pink
            }
            else
                holder.linRow.setBackgroundColor(context.getResources().getColor(R.color.white));

        } catch (Exception e) {
            // Any binding failure is only printed, so the row may show stale values from its
            // previous binding.
            e.printStackTrace();
        }
    }

    /**
     * qte is the stock total computed by getArticleStock. The tooltip closes by the cancel
     * gesture, not by tapping it. The price uses French formatting with two decimals, so 12.5
     * shows as "12,50".
     */
    public void showDetail(DemandeRecup demandeRecup,View btnInfo,int qte) {

        Tooltip toolTipLayout = new Tooltip.Builder(btnInfo)

                .setCancelable(true)
                .setDismissOnClick(false)
                .setCornerRadius(10f)
                .setMargin(-15f)
                .setBackgroundColor(Color.parseColor("#2770B0"))
                .setTextColor(Color.parseColor("#FFFFFF"))
                .setGravity(Gravity.TOP)
                .setText(activity.getResources().getString(R.string.code) + " " +demandeRecup.getCodeSaisi()+
                        "\n" + activity.getResources().getString(R.string.unite) + " " +demandeRecup.getUnityDesignation()+
                        "\n" + activity.getResources().getString(R.string.prix) + " " +String.format(Locale.FRANCE, "%.2f", demandeRecup.getPriach())+
                        "\n" + activity.getResources().getString(R.string.qte_disponible_dmd) + " " +demandeRecup.getQuantityInStore() +
                        "\n" + activity.getResources().getString(R.string.qte_disponible) + " " +qte +"\n")

                .show();

    }



    /**
     * codeArticle must be numeric: Integer.valueOf throws otherwise, before any request is sent.
     */
    public void getArticleStock(final String codeArticle,final String codeUnite, final ListQuittanceDetailsActivity activity,final DemandeRecup demandeRecup, final View view) {

        String depotSource = TransfertFunction.getConfigurationByCode(activity, "depotSource").getValeur();
        // The depot code and detailed=false are appended directly to the REST.POST_SEARCHES path.
        String DetailsUrl = activity.clinique.getUrlCli() + REST.POST_SEARCHES + depotSource + "&detailed=false";

        final List<Integer> codeList = new ArrayList<>();
        codeList.add(Integer.valueOf(codeArticle));

        final Gson gson = new Gson();

        // The body is a JSON array holding one code, so codeArticle "123" sends [123].
        final String reg = gson.toJson(codeList);

        StringRequest strReq = new StringRequest(Request.Method.POST, DetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Logs the whole server response on every call.
                Log.e("ListRecup_TAG", response);
                int qteUnite=0;

                try {
                    List<ArticleDTO> articles = gson.fromJson(response, new TypeToken<List<ArticleDTO>>() {
                    }.getType());
                    if (articles.size() > 0) {

                        for (int i = 0; i < articles.size(); i++) {

                          // Sums the quantities of entries whose unit code matches, ignoring case.
                          // For example, entries (BOITE, 4), (boite, 6) and (UNITE, 10) with
                          // codeUnite "BOITE" give 10. An empty list leaves 0 and the tooltip
                          // still shows.
                          if(articles.get(i).getUnityCode().equalsIgnoreCase(codeUnite))
                              qteUnite = qteUnite+articles.get(i).getQuantity();
                        }
                    }


                    showDetail(demandeRecup,view,qteUnite);

                } catch (Exception e) {
                    e.printStackTrace();
                    Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_reesseyer));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The generic retry alert appears only when VolleyFunction.onErrorMessage returns
                // false.
                if (!VolleyFunction.onErrorMessage(activity, activity, error, activity.clinique, activity.userDAO)) {
                    Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_reesseyer));

                }

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    // Encodes the JSON in UTF-8 to match the content type declared below.
                    return reg == null ? null : reg.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", reg, "utf-8");
                    return null;
                }
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token comes from the activity's current user; the language header is fixed
                // to "ar" whatever the device locale.
                headers.put("x-auth-token", activity.user.getToken());
                headers.put("Accept-Language", "ar");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Sent once and never retried by Volley; an answer slower than 5 s shows the error.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response callbacks run after this method returns, so the tooltip appears
        // asynchronously.
        TransfertApplication.getRequestQueue(activity).add(strReq);

    }



    /**
     * posRecup is the tapped row's position in this adapter's list; the nested adapter and the
     * bulk delete both receive it.
     */
    public void showAlerteDetails(final ArrayList<DemandeRecup> detailsList, String description,String code,
                                  double prix, final ListQuittanceDetailsActivity activity, final int posRecup) {
        Log.e("detailsList", detailsList.toString());
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(description)
                .maxIconSize(40)
                .positiveText(activity.getResources().getString(R.string.fermer))
                .customView(R.layout.alerte_dialog_detail_article_recuperation, true);
        final MaterialDialog dialog = builder.build();
        // Child views are looked up after build(), because the custom view exists only once the
        // dialog is built.
        RecyclerView rvDetails = (RecyclerView) dialog.getView().findViewById(R.id.rvArticleDetails);
        View btnSupprimerAll = dialog.getView().findViewById(R.id.btnSupprimerALL);
        TextView txtPrix = (TextView) dialog.getView().findViewById(R.id.txtPrix);
        TextView txtCode = (TextView) dialog.getView().findViewById(R.id.txtCode);
        final DetailArticleDemandeRecupAdapter detailDemandeArticleAdapter = new DetailArticleDemandeRecupAdapter(context,
                detailsList,activity,posRecup);
        LinearLayoutManager manager = new LinearLayoutManager(activity);


        // An empty list collapses the header row to zero size.
        if (detailsList.size() == 0) {

            hideView(dialog.getView().findViewById(R.id.linRow));

        }

        rvDetails.setLayoutManager(manager);
        rvDetails.setItemAnimator(new DefaultItemAnimator());
        rvDetails.setAdapter(detailDemandeArticleAdapter);
        // The price shows three decimals in French format, so 1.5 becomes "1,500", unlike the two
        // decimals in the tooltip.
        txtPrix.setText(String.format(Locale.FRANCE, "%.3f", prix));
        txtCode.setText(code);

        btnSupprimerAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The activity delete runs first; if it throws, the local list is not cleared
                    // and the dialog keeps showing the lines.
                    activity.deleteAllDetailsByPosition(posRecup);
                    // Clearing the list the nested adapter reads from, then notifying it, empties
                    // the dialog without rebuilding it.
                    detailsList.clear();
                    detailDemandeArticleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    void hideView(View view) {
        // Replacing the layout params with 0×0 LinearLayout params makes the view take no space
        // while its visibility is unchanged.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        view.setLayoutParams(params);
    }
}
