/*
 * Supplies the layout, binding and tap handling for each slide of a banner carousel from the
 * com.github.banner library. Every slide uses the same layout and shows the banner image through
 * Picasso. A tap opens either a news item or a mosque activity detail, chosen by the banner's
 * module name.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilBerita;
import com.elvorix.mesjidku.actDetilKegiatan;
import com.elvorix.mesjidku.model.modelBanner;
import com.github.banner.BannerHolder;
import com.github.banner.BannerItem;
import com.squareup.picasso.Picasso;

public class adapterBanner implements BannerItem<modelBanner> {
    Context ctx;
    private static final String TAG = "adapterBanner";

    public adapterBanner(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.card_list_banner_slider;
    }

    @Override
    public boolean isItemType(modelBanner model, int position, int size) {

        // Accepting every item means a single slide type and layout for all banners.
        return true;
    }

    @Override
    public void bindData(BannerHolder holder, modelBanner item, int position, final int size) {
        ImageView bannerItem = (ImageView) holder.getView(R.id.imgBanner);
        // Picasso fits the image to a 900 by 600 center crop but only shrinks it; smaller images
        // are not enlarged.
        Picasso.get().load(item.getImage()).resize(900, 600).centerCrop().onlyScaleDown().into(bannerItem);

    }

    @Override
    public void onItemClick(final modelBanner model, int position, int size) {
        Log.d(TAG, "onItemClick: " + model.getImage());

        // Any module name other than "news" and "kegiatan-mesjid" only logs the tap.
        if (model.getModule_name().equals("news")) {
            Intent berita = new Intent(ctx, actDetilBerita.class);
            berita.putExtra("id", String.valueOf(model.getModule_id()));
            ctx.startActivity(berita);
        } else if (model.getModule_name().equals("kegiatan-mesjid")) {
            Intent kegiatan = new Intent(ctx, actDetilKegiatan.class);
            kegiatan.putExtra("masjid_id", String.valueOf(model.getMesjid_id()));
            kegiatan.putExtra("id", String.valueOf(model.getModule_id()));
            ctx.startActivity(kegiatan);
        }
    }
}
