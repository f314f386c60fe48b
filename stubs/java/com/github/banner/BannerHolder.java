package com.github.banner;

import android.view.View;

/**
 * Stand-in for the banner library's page holder (com.github.banner), which is not served here:
 * wraps one inflated banner page and finds views in it.
 */
public class BannerHolder {
    private final View itemView;

    public BannerHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }
}
