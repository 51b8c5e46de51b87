/*
 * Feeds a RecyclerView with one row per Mvtsto from the list given to the constructor, showing its
 * designation, two quantities and its unit. Rows alternate background colours by position, and
 * tapping a row pops a tooltip above it that names the item's unit. The adapter keeps the caller's
 * list reference, so getItems and the bound rows work on the same objects the caller passed in.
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
import com.ixsalin.clinisys.transfert.pharmacie.model.Mvtsto;
import com.tooltip.Tooltip;

import java.util.ArrayList;

public class MvtStoAdapter extends RecyclerView.Adapter<MvtStoAdapter.MyViewHolder> {

    /**
     * Backing list. Each position used in binding and in the tooltip listener indexes straight
     * into it.
     */
    private ArrayList<Mvtsto> mvtstos;
    /**
     * Used only in the click listener, to read the localized unit label from resources.
     */
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        private TextView txtDesignation, txtQte, txtQteReste, txtUnite;

        private MyViewHolder(View view) {
            super(view);
            txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            txtQte = (TextView) view.findViewById(R.id.txtQte);
            txtQteReste= (TextView) view.findViewById(R.id.txtQteReste);
            txtUnite= (TextView) view.findViewById(R.id.txtUnite);

        }
    }

    public MvtStoAdapter(Context context,  ArrayList<Mvtsto> mvtstos) {
        this.mvtstos = mvtstos;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching (false), because the RecyclerView adds the row itself once
        // the holder is returned.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_detail_article_recup, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtDesignation.setText(mvtstos.get(position).getDesart());
        // The view named txtQte shows getQteRestante, while txtQteReste shows getAncienQte. The ""
        // prefix turns any value into text, so a null reference value would appear as the word
        // null.
        holder.txtQte.setText("" + mvtstos.get(position).getQteRestante());
        holder.txtUnite.setText("" + mvtstos.get(position).getUnityDesignation());
        holder.txtQteReste.setText("" + mvtstos.get(position).getAncienQte());
        // displaying alternate color for list
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#EFF8FB"));
        }

        // The view id carries the bound position so the shared click listener can find its item.
        // It is rewritten on every bind, so a recycled row always points at its current position.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads back the position stored by setId when the row was last bound.
                int id= v.getId();

                // Shows a cancelable tooltip above the tapped row (Gravity.TOP). Its text is the
                // localized unit label, a space, then getUnityDesignation of the item at that
                // position.
                new Tooltip.Builder(v)
                        .setCancelable(true)
                        .setDismissOnClick(false)
                        .setCornerRadius(10)
                        .setMargin(-15)
                        .setBackgroundColor(Color.parseColor("#2770B0"))
                        .setTextColor(Color.parseColor("#FFFFFF")).setGravity(Gravity.TOP)
                        .setText(context.getResources().getText(R.string.unite) + " " + mvtstos.get(id).getUnityDesignation())
                        .show();
            }
        });
    }

    public ArrayList<Mvtsto> getItems() {
        return this.mvtstos;
    }

    @Override
    public int getItemCount() {
        // Row count is the list size, so an empty list renders no rows.
        return mvtstos.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; row 4 reports 4. Ids therefore shift whenever items are
        // inserted or removed.
        return position;
    }
}
