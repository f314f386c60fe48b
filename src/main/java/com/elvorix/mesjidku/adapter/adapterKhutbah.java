/*
 * Lists sermon entries, each showing the preacher's name and a formatted date, with a divider
 * below every row except the last. Tapping a row opens the preacher detail screen with the entry's
 * id under "idUstadz".
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetailUstadz;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelKhutbah;

import java.util.List;

public class adapterKhutbah extends RecyclerView.Adapter<adapterKhutbah.ViewHolder> {
    List<modelKhutbah> list;
    Context ctx;

    private long mLastClickTime = 0;

    public adapterKhutbah(List<modelKhutbah> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every row uses card_list_khotib, which must contain the four ids read in ViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_khotib, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final modelKhutbah model = list.get(i);
        String tgl = function.getDate(model.getTanggal());
        viewHolder.namaUstadz.setText(model.getNama());
        viewHolder.tanggalKhutbah.setText(tgl);

        viewHolder.cardKhotib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, actDetailUstadz.class);
                // The id is passed in whatever type getId returns, so the detail screen must read
                // it back as that type.
                intent.putExtra("idUstadz", model.getId());
                ctx.startActivity(intent);
            }
        });

        // Both branches are needed because holders are recycled: a holder that last showed the
        // final row would otherwise keep its divider hidden. With 3 items, only position 2 (3 − 1)
        // hides it.
        if (i == getItemCount()-1) {
            viewHolder.batesKhotib.setVisibility(View.GONE);
        } else {
            viewHolder.batesKhotib.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The divider test above also depends on this count, so the last row must be rebound when
        // items are added after it.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView namaUstadz;
        TextView tanggalKhutbah;
        View batesKhotib;
        LinearLayout cardKhotib;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            namaUstadz = itemView.findViewById(R.id.namaUstadz);
            tanggalKhutbah = itemView.findViewById(R.id.tanggalKhutbah);
            batesKhotib = itemView.findViewById(R.id.batesKhotib);
            cardKhotib = itemView.findViewById(R.id.cardKhotib);
        }
    }
}
