/*
 * Lists modelKas entries in cards from card_list_kas, each showing an amount after "Rp. " and a
 * date. A divider view sits under each card and is hidden only for the last position, so the list
 * ends without a trailing line.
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
import com.elvorix.mesjidku.model.modelKas;

import java.util.List;

public class adapterKas extends RecyclerView.Adapter<adapterKas.ViewHolder>{

    private List<modelKas> list;
    private Context ctx;

    public adapterKas(List<modelKas> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView valueKas, tanggalKas;
        View batesKas;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            valueKas = itemView.findViewById(R.id.namaUstadz);
            tanggalKas = itemView.findViewById(R.id.tanggalKhutbah);
            batesKas = itemView.findViewById(R.id.batesKas);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_kas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        modelKas model = list.get(position);
        // Whatever getKas returns is appended after "Rp. " as-is. If it returns 50000, the text
        // reads "Rp. 50000", with no grouping added here.
        holder.valueKas.setText("Rp. "+model.getKas());
        holder.tanggalKas.setText(model.getTanggal());

        // Untuk menghilangkan garis atau bates di bawah item terakhir
        if (position == getItemCount()-1){
            holder.batesKas.setVisibility(View.GONE);
        } else {
            holder.batesKas.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
