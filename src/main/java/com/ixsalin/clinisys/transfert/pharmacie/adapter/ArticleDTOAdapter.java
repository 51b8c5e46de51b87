/*
 * Lists stock articles in a RecyclerView, lets the user narrow them by search text, and hands the
 * chosen one back to RechercheTransfertArticleActivity. The constructor stores one list in both
 * articlesList and articlesListRecherche. ArticleFilter searches articlesListRecherche, and
 * publishResults replaces articlesList with the matches, so counts, binding and clicks all use the
 * filtered list while the full list stays ready for the next search. A click passes only if
 * verifArticleByCode finds the article in the activity's demandeTRS and its quantity is above
 * zero. The article then goes back as the "article" extra and the activity finishes; otherwise an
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
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.RechercheTransfertArticleActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;

import java.util.ArrayList;
import java.util.Locale;

public class ArticleDTOAdapter extends RecyclerView.Adapter<ArticleDTOAdapter.MyViewHolder> implements Filterable {

    /**
     * Created lazily by getFilter and then reused, so every search goes through the same Filter
     * instance.
     */
    private ArticleFilter articleFilter;
    /**
     * The list on screen. publishResults replaces it after each search, so positions in binding
     * and clicks refer to this list and not to the full one.
     */
    private ArrayList<ArticleDTO> articlesList;
    /**
     * Full unfiltered list that every search scans. It starts as the same object as articlesList
     * and is never reassigned here.
     */
    private ArrayList<ArticleDTO> articlesListRecherche;
    private Context context;
    private RechercheTransfertArticleActivity rechercheTransfertArticleActivity;

    public ArticleDTOAdapter(Context context, RechercheTransfertArticleActivity rechercheTransfertArticleActivity, ArrayList<ArticleDTO> articles) {
        this.articlesList = articles;
        this.articlesListRecherche = articles;
        this.context = context;
        this.rechercheTransfertArticleActivity = rechercheTransfertArticleActivity;
    }

    /**
     * Reads the filtered list, so after a search index 0 is the first match, not the first article
     * overall.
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
     * The position is the id, so an item's id changes whenever a search moves it.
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
        // Passing the parent with attach false gives the row its layout params, and RecyclerView
        // adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_article, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final ArticleDTO article = articlesList.get(position);
        holder.txtDesignation.setText(article.getDesignation());
        holder.txtQte.setText(String.valueOf(article.getQuantity()));
        holder.txtUnite.setText(article.getUnityDesignation());
        // The expiry date is formatted once, shown here, and also stored as the row's tag for the
        // click handler to read back.
        holder.txtdatePeremp.setText(DateFunction.setFormatDateDDMMYYYY(article.getPreemptionDate()));
        holder.itemView.setTag(DateFunction.setFormatDateDDMMYYYY(article.getPreemptionDate()));
        // The row's view id is its adapter position, and the listener uses it to index
        // articlesList. Every filter change calls notifyDataSetChanged, so rows are rebound and
        // ids stay in step with the current list.
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = v.getId();
                Log.e("OBJECT", articlesList.get(pos).toString());

                // The keyboard is hidden before either outcome, the alert or the finish.
                KeyboardUtil.hideSoftKeyboard(rechercheTransfertArticleActivity);
                // The row's article id and unit code are matched against the requested articles,
                // so only articles already in the transfer request can be picked.
                Boolean existInDemandeTR = verifArticleByCode(rechercheTransfertArticleActivity.demandeTRS, articlesList.get(pos).getArticleID(), articlesList.get(pos).getUnityCode());
                if (existInDemandeTR) {
                    //Verify qte
                    if (articlesList.get(pos).getQuantity() > 0) {

                        Intent returnIntent = new Intent();
                        // The article's expiry date is overwritten with the DD/MM/YYYY text from
                        // the tag, so the caller receives the displayed form. This also changes
                        // the object held in the list.
                        articlesList.get(pos).setPreemptionDate(v.getTag().toString());
                        returnIntent.putExtra("article", articlesList.get(pos));
                        rechercheTransfertArticleActivity.setResult(Activity.RESULT_OK, returnIntent);
                        rechercheTransfertArticleActivity.finish();
                    } else {
                        // Reached when the quantity is zero or negative.
                        Alerte.getAlerte(rechercheTransfertArticleActivity, false, articlesList.get(pos).getDesignation() + " " + rechercheTransfertArticleActivity.getResources().getString(R.string.non_disponible_en_stock));
                    }
                } else {
                    Alerte.getAlerte(rechercheTransfertArticleActivity, false, articlesList.get(pos).getDesignation() + " " + rechercheTransfertArticleActivity.getResources().getString(R.string.nexiste_pas));
                }

            }
        });
    }

    @SuppressWarnings("unchecked")
    private class ArticleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The search text is lowercased like code and designation, so case does not matter.
            String strSearch = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            if (strSearch.length() > 0) {
                // Each search filters the full list on this worker thread, which leaves the shown
                // list to publishResults on the UI thread.
                ArrayList<ArticleDTO> filterList = new ArrayList<>();

                for (int i = 0; i < articlesListRecherche.size(); i++) {
                    // An article matches when the search text is a substring of its code or
                    // designation. For example, "para" matches the designation "Paracetamol 500"
                    // once both are lowercased.
                    if ((articlesListRecherche.get(i).getCode().toLowerCase(Locale.getDefault()).contains(strSearch)) || (articlesListRecherche.get(i).getDesignation().toLowerCase(Locale.getDefault()).contains(strSearch))) {
                        filterList.add(articlesListRecherche.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            } else {
                // An empty search returns the full list object itself, which restores the complete
                // display.
                results.count = articlesListRecherche.size();
                results.values = articlesListRecherche;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // This runs on the UI thread, the only place the shown list is replaced.
                articlesList = (ArrayList<ArticleDTO>) results.values;
                notifyDataSetChanged();
            } catch (Exception ex) {
                // A new exception supplies the current stack trace, which is logged together with
                // the caught one.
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
        TextView txtUnite;
        View itemView;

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
     * Scans the requests in order and returns true at the first one whose article code and unit
     * code both equal the given values, ignoring case. An empty list gives false. For example,
     * "a12" with unit "bt" matches a request holding "A12" and "BT".
     */
    public Boolean verifArticleByCode(ArrayList<DemandeTR> listDemandeTR, String articleCode, String uniteCode) {
        for (int i = 0; i < listDemandeTR.size(); i++) {
            if (listDemandeTR.get(i).getArticle().getCode().equalsIgnoreCase(articleCode) && listDemandeTR.get(i).getArticle().getUnite().getCode().equalsIgnoreCase(uniteCode))
                return true;
        }
        return false;
    }
}
