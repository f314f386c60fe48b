/*
 * Shows comments, each with its text, the commenter's username and a profile photo that Glide
 * loads into a rounded image view.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.modelKomentar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class adapterKomentar extends RecyclerView.Adapter<adapterKomentar.ViewHolder> {
    List<modelKomentar> list;
    /**
     * Glide ties each load to this context, so the context should be the screen that shows the
     * list.
     */
    Context ctx;

    public adapterKomentar(List<modelKomentar> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        modelKomentar model = list.get(i);
        // Both text fields are set on every bind, so a recycled row never keeps the previous
        // comment's text.
        viewHolder.textKomen.setText(model.getComment());
        viewHolder.usernameKomen.setText(model.getUsername());
        // Glide cancels any earlier load on the same view, so a recycled row does not end up
        // showing the photo of the comment it held before.
        Glide.with(ctx)
                .load(model.getUser_photo())
                .into(viewHolder.fotoKomen);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the three views of card_list_comment, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView fotoKomen;
        TextView usernameKomen;
        TextView textKomen;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fotoKomen = itemView.findViewById(R.id.fotoKomen);
            usernameKomen = itemView.findViewById(R.id.usernameKomen);
            textKomen = itemView.findViewById(R.id.textKomen);
        }
    }
}
