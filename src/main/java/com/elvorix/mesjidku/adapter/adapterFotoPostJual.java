/*
 * Shows thumbnails of the photos picked for a new post or sale, each with a cancel button. Every
 * entry, local path or URL, is loaded through Glide with no resizing. The type string picks which
 * fragment's static image list a cancel removes from: "post" uses frgPostKomunitas and "jual" uses
 * frgJualKomunitas. The adapter reads only its own list, so that list needs to be the chosen
 * static list for a removed photo to disappear.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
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
import com.elvorix.mesjidku.frgJualKomunitas;
import com.elvorix.mesjidku.frgPostKomunitas;

import java.util.List;

public class adapterFotoPostJual extends RecyclerView.Adapter<adapterFotoPostJual.ViewHolder>{

    private static final String TAG = "adapterFotoPostJual";
    private List<String> list;
    private Context ctx;
    /**
     * Expected to be "post" or "jual". Any other value makes cancel do nothing, and null makes the
     * click throw.
     */
    private String type;

    public adapterFotoPostJual(List<String> list, Context ctx, String type) {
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

        // The string goes to Glide unchanged, so both file paths and web addresses are accepted
        // here.
        Glide.with(ctx).load(list.get(position)).into(holder.imagePost);
        // Set Event Cancel Image Post
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("post")){
                    frgPostKomunitas.imagesEncodedList.remove(position);
                    // Full rebind so every remaining card's listener gets its new position. With
                    // three photos and index 0 removed, the others become 0 and 1.
                    notifyDataSetChanged();
                } else if (type.equals("jual")){
                    frgJualKomunitas.imagesEncodedList.remove(position);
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
