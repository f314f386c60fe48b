/*
 * Lists community members with role, username and a photo loaded by Glide. Each row has a message
 * button that opens the member's contact link in whatever app handles that URI.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.modelMemberKomunitas;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class adapterMemberKomunitas extends RecyclerView.Adapter<adapterMemberKomunitas.ViewHolder> {
    List<modelMemberKomunitas> list;
    Context ctx;

    public adapterMemberKomunitas(List<modelMemberKomunitas> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every row is inflated from card_list_member, which must contain the ids read in
        // ViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_member, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        final modelMemberKomunitas model = list.get(i);
        holder.roleUser.setText(model.getRole());
        holder.usernameUser.setText(model.getUsername());
        // Glide replaces any pending load on this view, so a recycled row ends up with the current
        // member's photo.
        Glide.with(ctx)
                .load(model.getPhoto())
                .into(holder.fotoUser);

        holder.btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open Whatsapp Messanger
                Intent WAIntent = new Intent(Intent.ACTION_VIEW);
                // getWa must hold a full URI; the string is parsed as it is, with nothing added.
                WAIntent.setData(Uri.parse(model.getWa()));
                ctx.startActivity(WAIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the photo, name, role and message button of card_list_member.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView fotoUser;
        TextView usernameUser;
        TextView roleUser;
        LinearLayout btnMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fotoUser = itemView.findViewById(R.id.fotoUser);
            usernameUser = itemView.findViewById(R.id.usernameUser);
            roleUser = itemView.findViewById(R.id.roleUser);
            btnMessage = itemView.findViewById(R.id.btnMessage);
        }
    }
}
