/*
 * Lists DetailArticle items as rows showing the article designation, two quantities and the unit
 * designation, with alternating background colours. Tapping a row opens a tooltip above it that
 * shows the unit designation. The adapter reads straight from the list passed to its constructor,
 * so it reflects later changes to that list after a notify call.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.model.DetailArticle;
import com.tooltip.Tooltip;

import java.util.ArrayList;

public class DetailArticleAdapter extends RecyclerView.Adapter<DetailArticleAdapter.MyViewHolder> {
    private Context context;


    @Override
    public int getItemCount() {
        return detailArticles.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

              /* l'introduction des attributs de chaque une ligne*/
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_detail_article, parent, false);
        return new MyViewHolder(itemView);

    }

    public DetailArticleAdapter(Context context, ArrayList<DetailArticle> detailArticles) {
        this.detailArticles = detailArticles;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDesignation;
        private TextView txtQte;
        private TextView txtQteReste;
        private TextView txtUnite;

        private MyViewHolder(View view) {
            super(view);
            txtDesignation= (TextView) view.findViewById(R.id.txtDesignation);
            txtQte = (TextView) view.findViewById(R.id.txtQte);
            txtQteReste= (TextView) view.findViewById(R.id.txtQteReste);
            txtUnite=(TextView) view.findViewById(R.id.txtUnite);
        }
    }

    /**
     * The caller's list, not a copy; rows are read from it by position at bind and at tap time.
     */
    private ArrayList<DetailArticle> detailArticles;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtDesignation.setText(detailArticles.get(position).getArticle().getDesignation());
        holder.txtQte.setText(""+detailArticles.get(position).getQuantiteRestante());
        holder.txtQteReste.setText(""+detailArticles.get(position).getQuantiteCommande());
        holder.txtUnite.setText(""+detailArticles.get(position).getArticle().getUnite().getDesignation());
        // Odd positions are white and even positions are tinted, so rows 0, 2, 4… share the light
        // colour.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }
        // The position is stored as the row's view id so the listener can look the item up again
        // when tapped.
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int id=view.getId();
                // Tapping the tooltip does not close it, but it can be cancelled; its text is the
                // localized "unit" label followed by the unit designation.
                Tooltip.Builder builder =new Tooltip.Builder(view);
                builder.setCancelable(true)
                        .setDismissOnClick(false)
                        .setCornerRadius(10f)
                        .setMargin(-15f)
                        .setBackgroundColor(Color.parseColor("#2770B0"))
                        .setTextColor(Color.parseColor("#FFFFFF"))
                        .setGravity(Gravity.TOP)
                        .setText(context.getResources().getText(R.string.unite)+" "+detailArticles.get(id).getArticle().getUnite().getDesignation())
                        .show();

            }
        });
    }



    public ArrayList<DetailArticle> getItems() {
        return detailArticles;
    }
    @Override
    public long getItemId(int i) {
        return  i;
    }

}
