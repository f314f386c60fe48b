/*
 * Shows an ustadz's agenda as cards with a formatted date and a title, and opens a detail screen
 * on tap. The card's type string picks both the text and the target: "kegiatan" rows show the name
 * and open the event detail for that event and mosque, while "khutbah" rows show the name followed
 * by " at " and the mosque name and open the mosque detail. Ids go into the intents as strings.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilKegiatan;
import com.elvorix.mesjidku.actDetilMasjid;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelAgendaUstadz;

import java.util.List;

public class adapterAgendaUstadz extends RecyclerView.Adapter<adapterAgendaUstadz.ViewHolder> {
    List<modelAgendaUstadz> list;
    Context ctx;

    public adapterAgendaUstadz(List<modelAgendaUstadz> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_agenda_ustadz, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final modelAgendaUstadz model = list.get(position);
        holder.tanggalAgenda.setText(function.getDate(model.getDate()));

        // Type matching is exact and case-sensitive.
        if (model.getType().equals("kegiatan")) {
            holder.namaAgenda.setText(model.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, actDetilKegiatan.class);
                    // Both extras are strings, so the detail screen must read them as String; an
                    // id of 12 arrives as "12".
                    intent.putExtra("id", String.valueOf(model.getId()));
                    intent.putExtra("masjid_id", String.valueOf(model.getMesjid_id()));
                    ctx.startActivity(intent);
                }
            });
        } else if (model.getType().equals("khutbah")) {
            holder.namaAgenda.setText(model.getName()+" at "+model.getMasjid_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, actDetilMasjid.class);
                    // Here "id" carries the mosque id, not the agenda item's own id.
                    intent.putExtra("id", String.valueOf(model.getMesjid_id()));
                    ctx.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the two text views found once per inflated card, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tanggalAgenda, namaAgenda;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tanggalAgenda = itemView.findViewById(R.id.tanggalAgenda);
            namaAgenda = itemView.findViewById(R.id.namaAgenda);
        }
    }
}
