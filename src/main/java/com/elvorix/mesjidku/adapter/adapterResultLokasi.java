/*
 * Shows location search results as two-line rows, with main and secondary text. A tapped row is
 * reported to whoever registered an OnItemClickCallback, along with that row's modelResultLokasi.
 * The adapter does no searching itself; the caller supplies the list and must notify the adapter
 * when it changes.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.modelResultLokasi;

import java.util.List;

public class adapterResultLokasi extends RecyclerView.Adapter<adapterResultLokasi.ViewHolder> {

    Context ctx;
    List<modelResultLokasi> list;
    /**
     * Must be set through setOnItemClickCallback before any row can be tapped, since the click
     * handler calls it directly.
     */
    private OnItemClickCallback onItemClickCallback;

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public interface OnItemClickCallback {
        void onItemClicked(modelResultLokasi modelResultLokasi);
    }

    public adapterResultLokasi(Context ctx, List<modelResultLokasi> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_result_lokasi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final modelResultLokasi model = list.get(position);
        // mainText
        holder.mainText.setText(model.getMainText());
        // secondText
        holder.secText.setText(model.getSecondText());

        // A new listener is attached on every bind, so a recycled row reports the model it now
        // shows rather than the one it was first bound to.
        holder.containerResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickCallback.onItemClicked(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout containerResult;
        TextView mainText, secText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mainText = itemView.findViewById(R.id.mainText);
            secText = itemView.findViewById(R.id.secondText);
            // The whole row layout with id containerListResult is the tap target, not the
            // individual text views.
            containerResult = itemView.findViewById(R.id.containerListResult);
        }
    }
}
