/*
 * Lists adzan choices in a RecyclerView, each row with a radio button for the chosen adzan and a
 * play/pause icon pair. Two item ids held by the adapter, selectedAdzan and adzanPlay, decide
 * which row is checked and which row shows the pause icon. User actions never change these ids
 * here; they go out through the onClick callback, and the owner answers by calling
 * setSelectedAdzan or setAdzanPlay, which rebind every row. Until setData is called the list is
 * empty and nothing is shown.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.DataAdzan;

import java.util.ArrayList;

public class AdapterAdzan extends RecyclerView.Adapter<AdapterAdzan.ViewHolder> {
    private ArrayList<DataAdzan> data;
    private Context context;
    /**
     * Compared with DataAdzan.getId(), not with list positions, so the start value 0 marks
     * whichever item has id 0.
     */
    private int selectedAdzan = 0;
    private int adzanPlay = 0;
    private onClick onClick;

    public AdapterAdzan(Context context, onClick onClick) {
        this.context = context;
        this.onClick = onClick;
        this.data = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adzan, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataAdzan item = data.get(position);
        holder.namaAdzan.setText(item.getNama());

        // The adapter never changes selectedAdzan on its own. The callback receives the item and
        // its new checked state, and the owner must call setSelectedAdzan to move the mark. A
        // recycled row's listener, set for the item it showed before, is dropped first so that
        // setChecked below does not report that item.
        holder.rbSelect.setOnCheckedChangeListener(null);
        // The checked row gets no listener, so tapping its radio again reports nothing; only
        // unchecked rows can raise onSelectAdzan.
        if (item.getId() == selectedAdzan) {
            holder.rbSelect.setChecked(true);
        } else {
            holder.rbSelect.setChecked(false);
            holder.rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onClick.onSelectAdzan(item, isChecked);
                }
            });
        }

        // Exactly one of the two icons is visible per row: pause on the item whose id equals
        // adzanPlay, play on all others.
        if (item.getId() == adzanPlay) {
            holder.icPlay.setVisibility(View.GONE);
            holder.icPause.setVisibility(View.VISIBLE);
        } else {
            holder.icPlay.setVisibility(View.VISIBLE);
            holder.icPause.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton rbSelect;
        TextView namaAdzan;
        ImageView icPlay, icPause;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rbSelect = itemView.findViewById(R.id.rb_selected);
            namaAdzan = itemView.findViewById(R.id.nama_adzan);
            icPlay = itemView.findViewById(R.id.ic_play);
            icPause = itemView.findViewById(R.id.ic_pause);
            // Listeners are set once per holder and look the item up at click time through
            // getAdapterPosition, so a recycled holder reports the item it shows now.
            icPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClickPlay(data.get(getAdapterPosition()));
                }
            });
            icPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClickPause(data.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Keeps the given list itself, not a copy, and redraws all rows.
     */
    public void setData(ArrayList<DataAdzan> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setAdzanPlay(int adzanPlay) {
        this.adzanPlay = adzanPlay;
        notifyDataSetChanged();
    }

    public void setSelectedAdzan(int selectedAdzan) {
        this.selectedAdzan = selectedAdzan;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the screen that owns the adapter; the adapter only reports the tapped
     * DataAdzan and leaves playback and saving to it.
     */
    public interface onClick {
        void onSelectAdzan(DataAdzan adzan, boolean isSelected);

        void onClickPlay(DataAdzan adzan);

        void onClickPause(DataAdzan adzan);
    }
}
