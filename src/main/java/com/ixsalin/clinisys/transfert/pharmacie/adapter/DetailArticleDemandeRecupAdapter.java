/*
 * Shows the recovery entries (DemandeRecup) of one parent line as rows with the recovered
 * quantity, the expiry date and a delete button. A delete passes the parent line's position and
 * the row position to ListQuittanceDetailsActivity, then rebinds every row from detailsList. A row
 * therefore disappears only if the activity's call removes it from this same list object.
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
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceDetailsActivity;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;

import java.util.ArrayList;

public class DetailArticleDemandeRecupAdapter extends RecyclerView.Adapter<DetailArticleDemandeRecupAdapter.MyViewHolder> {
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
     * Index of the parent line in the activity's data; sent unchanged with every delete so the
     * activity knows which line's entries to edit.
     */
    private int posRecuperation;
    private ListQuittanceDetailsActivity activity;

    public DetailArticleDemandeRecupAdapter(Context context, ArrayList<DemandeRecup> detailsList, ListQuittanceDetailsActivity activity,int posRecuperation) {
        this.detailsList = detailsList;
        this.context = context;
        this.activity= activity;
        this.posRecuperation=posRecuperation;
    }
    public int getCount() {
        return detailsList.size();
    }

    public DemandeRecup getItem(int position) {
        return detailsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return  i;
    }

    public ArrayList<DemandeRecup> getItems() {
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
     * The caller's list, not a copy; getItemCount and binding read it directly.
     */
    private ArrayList<DemandeRecup> detailsList;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DemandeRecup demandeRecup = detailsList.get(position);
        try {

             holder.txtQte.setText(""+demandeRecup.getQuantiteRecup());
             holder.txtdatePeremp.setText(demandeRecup.getDatePeremption());
             // The background is reset on every bind because recycled holders may carry another
             // colour.
             holder.linRow.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // The position becomes the delete button's id so the shared listener can tell which
            // entry was tapped.
            holder.btnSupprimer.setId(position);

            holder.btnSupprimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int id=v.getId();

                        // If this call throws, the trace is printed and the list is not refreshed.
                        activity.deleteDetailsByPosition(posRecuperation,id);

                        // A full refresh rather than a single-item removal, so every row rebinds
                        // and each delete button gets an id matching its new position.
                        notifyDataSetChanged();

                    }catch (Exception e){e.printStackTrace();}


                }
            });


            }catch (Exception ex){
                // A failure while binding leaves the row partly filled and only prints the trace.
                ex.printStackTrace();
            }
    }

}
