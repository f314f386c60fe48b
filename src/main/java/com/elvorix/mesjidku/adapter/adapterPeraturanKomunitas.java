/*
 * Lists numbered community rules in a RecyclerView. Each row is inflated from
 * card_list_peraturan_komunitas. Binding joins the item's number and title into one heading, so
 * number 3 with title "Wudu" reads "3. Wudu", and puts the paragraph text below it.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.modelPeraturanKomunitas;

import java.util.List;

public class adapterPeraturanKomunitas extends RecyclerView.Adapter<adapterPeraturanKomunitas.ViewHolder> {

    /** Objects */
    private List<modelPeraturanKomunitas> list;
    private Context ctx;

    /** Constructor */


    public adapterPeraturanKomunitas(List<modelPeraturanKomunitas> list, Context ctx) {
        // The caller's list is kept by reference and not copied, so rules added or removed later
        // show only after the adapter is notified.
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_peraturan_komunitas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        modelPeraturanKomunitas model = list.get(position);
        // Judul
        holder.judul.setText(model.getNo()+". "+model.getJudul());
        // Paragraph
        holder.paragraph.setText(model.getParagraph());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /** XML */
        TextView judul, paragraph;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Both ids must exist in the inflated card layout; otherwise findViewById returns null
            // and the setText calls in onBindViewHolder would throw.
            judul = itemView.findViewById(R.id.judul);
            paragraph = itemView.findViewById(R.id.paragraph);
        }
    }
}
