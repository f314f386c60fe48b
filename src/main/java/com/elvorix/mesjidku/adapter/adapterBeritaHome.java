/*
 * Shows news cards with a title, date, editor and picture, and opens the news detail screen when a
 * card is tapped. The item layout is passed in, so one adapter serves several card styles, each of
 * which must hold the views the holder looks up.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilBerita;
import com.elvorix.mesjidku.model.modelBerita;
import com.squareup.picasso.Picasso;

import java.util.List;

public class adapterBeritaHome extends RecyclerView.Adapter<adapterBeritaHome.ViewHolder> {
    private List<modelBerita> list;
    private Context ctx;
    /**
     * Resource id inflated for every row; it must contain containerCardBerita, imageBerita,
     * txtEditor, txtDate and txtTitle, or the holder's fields are null and binding fails.
     */
    int layout;
    private long mLastClickTime = 0;
    private static final String TAG = "adapterBeritaHome";

    public adapterBeritaHome(List<modelBerita> list, Context ctx, int layout) {
        this.list = list;
        this.ctx = ctx;
        this.layout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final modelBerita model = list.get(position);
        holder.txtTitle.setText(model.getJudul());
        holder.txtDate.setText(model.getTanggal());
        holder.txtEditor.setText(model.getEditor());
        // Images are center-cropped to 800 by 800 and only ever scaled down, never up.
        Picasso.get().load(model.getImageurl()).resize(800,800).centerCrop().onlyScaleDown().into(holder.image);
        // The listener is replaced on every bind, so it always opens the news currently shown;
        // only the container view reacts, not the whole row.
        holder.containerCardBerita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent berita = new Intent(ctx, actDetilBerita.class);
                // The id travels as a string, so 5 becomes "5".
                berita.putExtra("id", String.valueOf(model.getId()));
                ctx.startActivity(berita);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView txtTitle, txtDate, txtEditor;
        LinearLayout containerCardBerita;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            containerCardBerita = itemView.findViewById(R.id.containerCardBerita);
            image = itemView.findViewById(R.id.imageBerita);
            txtEditor = itemView.findViewById(R.id.txtEditor);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }
}
