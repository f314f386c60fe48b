/*
 * Lists communities as cards, each with a cover photo loaded through Picasso, a stack of member
 * images and a name. Tapping the card's detail area opens the community forum screen for that
 * community.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.stackimageview.customviews.StackImageView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actForumHome;
import com.elvorix.mesjidku.model.modelKomunitas;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adapterKomunitas extends RecyclerView.Adapter<adapterKomunitas.ViewHolder> {
    ArrayList<modelKomunitas> list;
    Context ctx;

    public adapterKomunitas(ArrayList<modelKomunitas> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_komunitas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final modelKomunitas model = list.get(i);

        // A cover larger than 800×800 is resized down to that target; a smaller one is kept at its
        // own size because of onlyScaleDown.
        Picasso.get().load(model.getFoto())
                .resize(800, 800)
                .onlyScaleDown()
                .into(viewHolder.fotoKom);

        // setImageLists receives the model's member list as it is.
        viewHolder.imgMember.setImageLists(model.getMember());
        viewHolder.namaKom.setText(model.getNama());

        // Only this card view reacts to taps, not the whole row.
        viewHolder.btnDetailKom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, actForumHome.class);
                // The empty "from" extra marks a normal list tap; the notification list sends "ya"
                // to the same screen.
                intent.putExtra("community_id", model.getId());
                intent.putExtra("from", "");
                ctx.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the four views of card_list_komunitas, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fotoKom;
        TextView namaKom;
        StackImageView imgMember;
        CardView btnDetailKom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fotoKom = itemView.findViewById(R.id.fotoKom);
            namaKom = itemView.findViewById(R.id.namaKom);
            imgMember = itemView.findViewById(R.id.imgMember);
            btnDetailKom = itemView.findViewById(R.id.btnDetailKom);
        }
    }
}
