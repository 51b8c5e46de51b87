/*
 * Lists stock articles in a RecyclerView, lets the user narrow them by search text, and returns
 * the picked article's fields to RechercheRecupArticleActivity. articlesList and
 * articlesListRecherche start as one list. ArticleFilter scans articlesListRecherche, and
 * publishResults swaps articlesList for the matches, so counts, binding and clicks follow the
 * filtered list. A click is accepted only if verifArticleByCode finds the article in the
 * activity's demandeTRS and its quantity is above zero. The code, date, quantity, unit and
 * lotInter values then go back as separate intent extras, and the activity finishes; otherwise an
 * alert names the article.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.RechercheRecupArticleActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;

import java.util.ArrayList;
import java.util.Locale;

public class ArticleDTOAdapterRecup extends RecyclerView.Adapter<ArticleDTOAdapterRecup.MyViewHolder> implements Filterable {

    /**
     * The list on screen, replaced by publishResults after each search. All positions in binding
     * and clicks index this list.
     */
    private ArrayList<ArticleDTO> articlesList;
    /**
     * Full unfiltered list scanned by every search. It starts as the same object as articlesList
     * and is not reassigned here.
     */
    private ArrayList<ArticleDTO> articlesListRecherche;
    /**
     * Created lazily by getFilter and reused for every later search.
     */
    private ArticleFilter articleFilter;
    private Context context;
    private RechercheRecupArticleActivity activity;

    public ArticleDTOAdapterRecup(Context context, RechercheRecupArticleActivity activity, ArrayList<ArticleDTO> articles) {
        this.articlesList = articles;
        this.articlesListRecherche = articles;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Reads the filtered list, so after a search these positions refer to matches only.
     */
    public int getCount() {
        return articlesList.size();
    }

    public ArticleDTO getItem(int position) {
        return articlesList.get(position);
    }

    public ArrayList<ArticleDTO> getItems() {
        return articlesList;
    }

    /**
     * The position is the id, so an item's id changes when a search moves it.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return articlesList.size();
    }

    @Override
    public Filter getFilter() {
        if (articleFilter == null) {
            articleFilter = new ArticleFilter();
        }

        return articleFilter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false sets the row's layout params and leaves adding the
        // row to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_article, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final ArticleDTO article = articlesList.get(position);
        holder.txtDesignation.setText(article.getDesignation());
        holder.txtQte.setText(String.valueOf(article.getQuantity()));
        holder.txtdatePeremp.setText(DateFunction.setFormatDateDDMMYYYY(article.getPreemptionDate()));
        holder.txtUnite.setText(article.getUnityDesignation());
        // The formatted expiry date is kept as the row's tag, and the click handler returns this
        // displayed text as the "date" extra.
        holder.itemView.setTag(DateFunction.setFormatDateDDMMYYYY(article.getPreemptionDate()));
        // The view id stores the position that the listener uses to index articlesList. Rows are
        // rebound after each filter change, so the two stay in step.
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = v.getId();
                Log.e("OBJECT", articlesList.get(pos).toString());

                // The keyboard is hidden before either outcome, the alert or the finish.
                KeyboardUtil.hideSoftKeyboard(activity);
                // The row's article id and unit code must match an entry of the activity's
                // demandeTRS, so only requested articles can be picked.
                Boolean existInDemandeTR = verifArticleByCode(activity.demandeTRS, articlesList.get(pos).getArticleID(), articlesList.get(pos).getUnityCode());
                if (existInDemandeTR) {
                    //Verify qte
                    if (articlesList.get(pos).getQuantity() > 0) {

                        Intent returnIntent = new Intent();
                        // The fields go back as separate primitive extras, and the caller reads
                        // them under these keys.
                        returnIntent.putExtra("code", articlesList.get(pos).getArticleID());
                        returnIntent.putExtra("date", v.getTag().toString());
                        returnIntent.putExtra("qte", articlesList.get(pos).getQuantity());
                        returnIntent.putExtra("unityID", articlesList.get(pos).getUnityCode());
                        returnIntent.putExtra("lotInter", articlesList.get(pos).getLotInter());
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                    } else {
                        // Reached when the quantity is zero or negative.
                        Alerte.getAlerte(activity, false, articlesList.get(pos).getDesignation() + " " + activity.getResources().getString(R.string.non_disponible_en_stock));
                    }
                } else {
                    Alerte.getAlerte(activity, false, articlesList.get(pos).getDesignation() + " " + activity.getResources().getString(R.string.nexiste_pas));
                }

            }
        });

    }

    @SuppressWarnings("unchecked")
    private class ArticleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The text is lowercased like code and designation, so case does not matter.
            String strSearch = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            if (strSearch.length() > 0) {
                // Each search filters the full list on this worker thread, which leaves the shown
                // list to publishResults on the UI thread.
                ArrayList<ArticleDTO> filterList = new ArrayList<>();

                for (int i = 0; i < articlesListRecherche.size(); i++) {
                    // An article matches when the search text is a substring of its code or
                    // designation. For example, "amox" matches "Amoxicilline 1g" once both are
                    // lowercased.
                    if ((articlesListRecherche.get(i).getCode().toLowerCase(Locale.getDefault()).contains(strSearch)) || (articlesListRecherche.get(i).getDesignation().toLowerCase(Locale.getDefault()).contains(strSearch))) {
                        filterList.add(articlesListRecherche.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            } else {
                // An empty search returns the full list object itself, so the complete list is
                // shown again.
                results.count = articlesListRecherche.size();
                results.values = articlesListRecherche;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // The shown list is replaced on the UI thread only.
                articlesList = (ArrayList<ArticleDTO>) results.values;
                notifyDataSetChanged();
            } catch (Exception ex) {
                // A new exception supplies the current stack trace, which MessageLog receives
                // together with the caught exception.
                StackTraceElement[] currentStackTrace = new Exception().getStackTrace();
                MessageLog.CatchMessage(currentStackTrace, ex);
            }
        }
    }


    /**
     * Holds the row's views so they are looked up once per row and not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtDesignation, txtQte, txtdatePeremp;
        LinearLayout linRow;
        View itemView;
        TextView txtUnite;

        MyViewHolder(View itemView) {
            super(itemView);

            txtDesignation = (TextView) itemView.findViewById(R.id.txtDesignation);
            txtQte = (TextView) itemView.findViewById(R.id.txtQte);
            txtdatePeremp = (TextView) itemView.findViewById((R.id.txtdatePeremp));
            linRow = (LinearLayout) itemView.findViewById((R.id.linRow));
            txtUnite = (TextView) itemView.findViewById(R.id.txtUnite);
            this.itemView = itemView;
        }

    }

    /**
     * Returns true at the first request whose codart and unit code equal the given codes, ignoring
     * case. An empty list gives false. For example, "a12" with unit "bt" matches a request holding
     * "A12" and "BT".
     */
    public Boolean verifArticleByCode(ArrayList<DemandeRecup> listDemandeRecup, String articleCode, String uniteCode) {
        // Any exception thrown during the scan is printed and caught, and the method then returns
        // false, so a click shows the nexiste_pas alert.
        try {
            for (int i = 0; i < listDemandeRecup.size(); i++) {
                if (listDemandeRecup.get(i).getCodart().equalsIgnoreCase(articleCode) && listDemandeRecup.get(i).getUnityCode().equalsIgnoreCase(uniteCode))
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


}
