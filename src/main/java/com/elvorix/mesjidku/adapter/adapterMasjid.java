/*
 * Lists mosques with name, address and a photo that Fresco loads at a reduced size. Tapping a card
 * opens the mosque detail screen for that mosque, and a click timestamp shared by all cards drops
 * repeat taps within one second.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilMasjid;
import com.elvorix.mesjidku.model.modelMasjid;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class adapterMasjid extends RecyclerView.Adapter<adapterMasjid.ViewHolder> {

    double latt = 0;
    double longg = 0;

    /**
     * Shared across all cards: after an accepted tap, taps on any card are ignored for 1000 ms of
     * elapsed real time.
     */
    private long mLastClickTime = 0;

    List<modelMasjid> list;
    Context ctx;

    public adapterMasjid(List<modelMasjid> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_masjid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        final modelMasjid model = list.get(i);
        holder.namaMasjid.setText(model.getNama());
        holder.alamatMasjid.setText(model.getAlamat());

        // Uri.parse is given the photo string directly, so getFoto must not return null.
        Uri uriImageUrl = Uri.parse(model.getFoto());
        // The 300×300 resize lets Fresco decode a small bitmap for the card instead of the full
        // image. Local thumbnail previews let a local file show its embedded thumbnail first.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uriImageUrl)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(300,300))
                .setLocalThumbnailPreviewsEnabled(true)
                .build();

        // With tap-to-retry, a failed load can be retried by tapping the image, and the old
        // controller is handed over for reuse on recycled rows.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(true)
                .setOldController(holder.imageMasjid.getController())
                .build();
        holder.imageMasjid.setController(controller);

        holder.cardMasjid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore if user click many times
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(ctx, actDetilMasjid.class);
                // The id is passed as getId returns it, without converting it to a string.
                intent.putExtra("id", model.getId());
                ctx.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the four views of card_list_masjid, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardMasjid;
        SimpleDraweeView imageMasjid;
        TextView namaMasjid;
        TextView alamatMasjid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageMasjid = itemView.findViewById(R.id.imageMasjid);
            namaMasjid = itemView.findViewById(R.id.namaMasjid);
            cardMasjid = itemView.findViewById(R.id.cardMasjid);
            alamatMasjid = itemView.findViewById(R.id.alamatMasjid);
        }
    }
}
