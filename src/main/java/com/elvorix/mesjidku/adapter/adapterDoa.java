/*
 * Binds each modelDoa in the list to a card inflated from card_list_doa_hadist, showing its name
 * and its number followed by a dot. Tapping a card starts actDetilDoa with the entry's name and id
 * as the extras "nama" and "id". One click timestamp is shared by every card of the adapter. A tap
 * on any card within one second of the last accepted tap is ignored.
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
import com.elvorix.mesjidku.model.modelDoa;

import java.util.List;

public class adapterDoa extends RecyclerView.Adapter<adapterDoa.ViewHolder>{

    // prevent Double tap in recyclerview
    private long mLastClickTime = 0;
    /**
     * Kept by reference. getItemCount and binding read it directly, so later changes show only
     * after a notify call.
     */
    private List<modelDoa> list;
    private Context ctx;

    public adapterDoa(List<modelDoa> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView namaDoa, noDoa;
        LinearLayout cardDoa;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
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

    // Isi data ke dalam card
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener keeps this item itself rather than a position that could
        // shift.
        final modelDoa model = list.get(position);
        holder.namaDoa.setText(model.getNama());
        // A number of 3 is shown as "3.".
        holder.noDoa.setText(model.getNo()+".");
        holder.cardDoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prevent Double Tap/Click in pending
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Recorded only when a tap is accepted. With a last accepted tap at 5000 ms, a tap
                // at 5600 is dropped and one at 6000 opens the detail screen.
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
