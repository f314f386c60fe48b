/*
 * Binds event items to cards inflated from the layout given to the constructor, with each card
 * showing a formatted date, a name and a picture. The picture is loaded twice: Glide fetches it as
 * a bitmap to learn its real size, then Fresco loads the same URL into the card's drawee view at
 * the aspect ratio and a size capped at 800 px. Tapping a card opens the event detail screen with
 * the event and mosque ids, and one click timestamp shared by all cards suppresses rapid repeat
 * taps. filterList swaps in a new list and redraws every row.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilKegiatan;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelKegiatan;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class adapterKegiatan extends RecyclerView.Adapter<adapterKegiatan.ViewHolder> {
    private static final String TAG = "adapterKegiatan";
    /**
     * Read by getItemCount and onBindViewHolder on every pass, so it must be set before the
     * adapter is attached.
     */
    public List<modelKegiatan> list;
    public Context ctx;
    /**
     * Layout resource id inflated for every card; it must contain the four view ids looked up in
     * ViewHolder.
     */
    int layout;
    /**
     * Shared by every card, so an accepted tap on one card also blocks taps on all other cards for
     * the next 1000 ms.
     */
    private long mLastClickTime = 0;

    /**
     * Leaves list, ctx and layout unset; list and ctx must be assigned before binding, and layout
     * stays 0.
     */
    public adapterKegiatan() {

    }

    public adapterKegiatan(List<modelKegiatan> _list, Context _ctx, int _layout) {
        this.list = _list;
        this.ctx = _ctx;
        this.layout = _layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated without attaching it, because RecyclerView adds the row view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final modelKegiatan model = list.get(position);
        // The card remembers the event it shows, so an image that arrives after the card was
        // rebound to another event is dropped.
        holder.itemView.setTag(model);
        // Load image
        Glide.with(ctx.getApplicationContext())
                .asBitmap()
                .load(model.getImageurl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (holder.itemView.getTag() != model) return;
                        float width = bitmap.getWidth();
                        float height = bitmap.getHeight();
                        // The ratio comes from the original pixel size, before any reduction
                        // below, so the view keeps the image's true shape.
                        float ratio = width / height;
                        float maxPx = 800;
                        if (height >= maxPx || width >= maxPx) {
                            // Find the smallest divisor (step 0.5) that fits both sides within maxPx
                            float reductionFactor = 1;
                            // The factor grows by 0.5 from 1, and the first one that fits ends the
                            // loop. For 1600×1200: 1 gives 1600, 1.5 gives about 1067, and 2 gives
                            // 800×600, which fits because the test allows equality.
                            for (; reductionFactor > 0; reductionFactor += 0.5) {
                                float scaledWidth = width / reductionFactor;
                                float scaledHeight = height / reductionFactor;
                                if (scaledHeight <= maxPx && scaledWidth <= maxPx) {
                                    width = scaledWidth;
                                    height = scaledHeight;
                                    break;
                                }
                            }
                            if (!(reductionFactor > 0)) {
                                width = 0;
                                height = 0;
                            }
                        }
                        Log.d(TAG, "width: " + width + " height: " + height);
                        // Fresco reloads the URL that Glide just decoded; the Glide bitmap is only
                        // used for its dimensions.
                        Uri uri = Uri.parse(model.getImageurl());
                        holder.img.setAspectRatio(ratio);

                        new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable Animatable anim) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }
                        };
                        // Progressive rendering shows partial scans as they arrive, and the resize
                        // options ask the pipeline to decode no larger than the computed size.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setProgressiveRenderingEnabled(true)
                                .setResizeOptions(new ResizeOptions((int)width, (int) height))
                                .build();

                        // Places the decoded image in Fresco's bitmap cache so the controller
                        // below can find it there.
                        Fresco.getImagePipeline().prefetchToBitmapCache(request, ctx);

                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setOldController(holder.img.getController())
                                .build();
                        holder.img.setController(controller);
                    }
                });


        // function.getDate formats the raw date before it is shown.
        String tgl = function.getDate(model.getTanggal());

        holder.tgl.setText(tgl);
        holder.nama.setText(model.getNama());

        holder.cardKegiatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore if user click many times
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ctx, actDetilKegiatan.class);
                // Both ids are sent as strings, whatever type the model returns.
                intent.putExtra("id", String.valueOf(model.getId()));
                intent.putExtra("masjid_id", String.valueOf(model.getId_masjid()));
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * Picasso variant with a loading placeholder. The image is shrunk and center-cropped to the
     * given size, but never enlarged. The shimmer is stopped only on success, so it keeps running
     * if the load fails.
     */
    private void loadImage(String imgurl, ImageView imgloc, ShimmerFrameLayout shimmerFrameLayout, double _width, double _height) {
        Picasso.get().load(imgurl)
                .resize((int) _width, (int) _height)
                .onlyScaleDown()
                .centerCrop()
                .into(imgloc, new Callback() {
                    @Override
                    public void onSuccess() {
                        shimmerFrameLayout.stopShimmer();
                        shimmerFrameLayout.hideShimmer();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the card's views once at creation, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tgl;
        TextView nama;
        SimpleDraweeView img;
        CardView cardKegiatan;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tgl = itemView.findViewById(R.id.txtTglKegiatan);
            nama = itemView.findViewById(R.id.txtNamaKegiatan);
            img = itemView.findViewById(R.id.imgKegiatan);
            cardKegiatan = itemView.findViewById(R.id.cardKegiatan);
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy and redraws all rows, so later
     * changes to that list show up only after another notify call.
     */
    public void filterList(List<modelKegiatan> filtered) {
        list = filtered;
        notifyDataSetChanged();
    }
}
