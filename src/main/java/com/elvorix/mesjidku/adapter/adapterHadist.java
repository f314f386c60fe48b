/*
 * Binds each modelHadist in the list to a card from the same layout the doa list uses, showing its
 * name and its number followed by a dot. Tapping a card starts actDetilDoa with the entry's name
 * and id as "nama" and "id", the same screen and extras the doa list sends. One timestamp is
 * shared by all cards, so taps within one second of the last accepted tap on any card are dropped.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilDoa;
import com.elvorix.mesjidku.model.modelHadist;

import java.util.List;

public class adapterHadist extends RecyclerView.Adapter<adapterHadist.ViewHolder>{

    // this variable is to prevent double tap
    private long mLastClickTime = 0;

    /**
     * Package-private and held by reference. Edits to it appear only after the adapter is
     * notified.
     */
    List<modelHadist> list;
    Context ctx;

    public adapterHadist(List<modelHadist> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView namaDoa, noDoa;
        LinearLayout cardDoa;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // list doa dan list hadits memakai layout yang sama (card_list_doa_hadist),
            // sehingga id yang dipakai juga sama
            namaDoa = itemView.findViewById(R.id.namaDoa);
            noDoa = itemView.findViewById(R.id.noDoa);
            cardDoa = itemView.findViewById(R.id.cardDoa);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_doa_hadist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener keeps this item regardless of later position changes.
        final modelHadist model = list.get(position);
        holder.namaDoa.setText(model.getNama());
        // Number 7 is shown as "7.".
        holder.noDoa.setText(model.getNo()+".");
        holder.cardDoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent Double Tap/Click in pending
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Updated only for accepted taps, so repeated rapid taps do not keep extending the
                // blocked window.
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ctx, actDetilDoa.class);
                intent.putExtra("nama", model.getNama());
                intent.putExtra("id", model.getId());
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
