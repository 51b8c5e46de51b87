/*
 * Shows the detail entries (DemandeTR) of one requested transfer line as rows with the quantity,
 * the expiry date and a delete button, using the same row layout as the recovery list.
 * DemandeTRArticleAdapter creates it inside its details dialog and passes the very list it also
 * clears on delete-all. Each row's delete passes the parent line's position and the row position
 * to ListTransfertDetailsDemandesActivity, then the whole list rebinds from detailsList.
 */
package com.ixsalin.clinisys.transfert.pharmacie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertDetailsDemandesActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;

import java.util.ArrayList;

public class DetailArticleDemandeTRAdapter extends RecyclerView.Adapter<DetailArticleDemandeTRAdapter.MyViewHolder> {
    private Context context;


    @Override
    public int getItemCount() {
        return detailsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

              /* l'introduction des attributs de chaque une ligne*/
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_detail_article_recuperation, parent, false);
        return new MyViewHolder(itemView);

    }

    /**
     * Index of the parent line in the activity's data; every delete sends it unchanged so the
     * activity edits the right line's details.
     */
    private int posRecuperation;
    private ListTransfertDetailsDemandesActivity listTransfertDetailsDemandesActivity;

    public DetailArticleDemandeTRAdapter(Context context, ArrayList<DemandeTR> detailsList, ListTransfertDetailsDemandesActivity listTransfertDetailsDemandesActivity, int posRecuperation) {
        this.detailsList = detailsList;
        this.context = context;
        this.listTransfertDetailsDemandesActivity= listTransfertDetailsDemandesActivity;
        this.posRecuperation=posRecuperation;
    }
    public int getCount() {
        return detailsList.size();
    }

    public DemandeTR getItem(int position) {
        return detailsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return  i;
    }

    public ArrayList<DemandeTR> getItems() {
        return detailsList;
    }


    public  class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtQte;
        TextView txtdatePeremp;
        View btnSupprimer;
        LinearLayout linRow;

        View itemView;

        MyViewHolder(View view) {
            super(view);
            txtQte = (TextView) view.findViewById(R.id.txtQte);
            txtdatePeremp = (TextView) view.findViewById(R.id.txtdatePeremp);
            btnSupprimer= view.findViewById(R.id.btnSupprimer);
            linRow= (LinearLayout) view.findViewById(R.id.linRow);
            this.itemView = view;
        }
    }

    /**
     * Shared with the dialog that created this adapter; clearing it there and notifying this
     * adapter empties the rows.
     */
    private ArrayList<DemandeTR> detailsList;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DemandeTR demandeTR = detailsList.get(position);
        try {

             // The entry's own quantity is shown, not a remaining quantity.
             holder.txtQte.setText(""+demandeTR.getQuantite());
             holder.txtdatePeremp.setText(demandeTR.getDatePeremption());
             // Reset on every bind because holders are recycled.
             holder.linRow.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // The position is stored as the button id so the shared listener can recover which
            // entry to delete.
            holder.btnSupprimer.setId(position);

            holder.btnSupprimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int id=v.getId();

                        // Any exception here is printed, and the list is then not redrawn.
                        listTransfertDetailsDemandesActivity.deleteDetailsByPosition(posRecuperation,id);

                        // Rebinds every row so each button's id matches its item's new position
                        // after the removal.
                        notifyDataSetChanged();

                    }catch (Exception e){e.printStackTrace();}


                }
            });


            }catch (Exception ex){
                // A binding failure leaves the row partly filled and only prints the trace.
                ex.printStackTrace();
            }
    }

}
