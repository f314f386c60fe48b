package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.frgEditJualKomunitas;
import com.elvorix.mesjidku.frgEditPostKomunitas;
import com.squareup.picasso.Picasso;

import java.util.List;

public class adapterFotoEditPostJual extends RecyclerView.Adapter<adapterFotoEditPostJual.ViewHolder>{

    private static final String TAG = "adapterFotoEditPostJual";
    private List<String> list;
    private Context ctx;
    /**
     * Expected to be "post" or "sale". Any other value leaves the cancel button doing nothing, and
     * null makes the click throw, since equals is called on it.
     */
    private String type;

    public adapterFotoEditPostJual(List<String> list, Context ctx, String type) {
        this.list = list;
        this.ctx = ctx;
        this.type = type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imagePost;
        CardView btnCancel, containerPost;
        RelativeLayout childContainerPost;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imagePost = itemView.findViewById(R.id.imagePost);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            containerPost = itemView.findViewById(R.id.containerPost);
            childContainerPost = itemView.findViewById(R.id.childContainerPost);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_image_post_jual, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Remote images go through Picasso, local paths through Glide
        if (list.get(position).contains("http://") || list.get(position).contains("https://")){
            // resize plus centerCrop scales the image to fill 800 by 800 and trims whatever
            // overflows, so every remote thumbnail decodes at the same size.
            Picasso.get().load(list.get(position)).resize(800, 800).centerCrop().into(holder.imagePost);
        } else {
            // Remaining entries are loaded by Glide at the view's own size, with no crop.
            Glide.with(ctx).load(list.get(position)).into(holder.imagePost);
        }

        // Set Event Cancel Image Post
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (type.equals("post")){
                        Log.d(TAG, "onClick: "+position);
                        frgEditPostKomunitas.imagesEncodedList.remove(position);
                        // Rebinding every row also gives each remaining card a fresh listener with
                        // its new position. After removing index 1 of three, the old index 2 is
                        // rebound as 1.
                        notifyDataSetChanged();
                    } else if (type.equals("sale")){
                        frgEditJualKomunitas.imagesEncodedList.remove(position);
                        notifyDataSetChanged();
                    }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
