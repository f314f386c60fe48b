package com.github.banner;

/**
 * Stand-in for the banner library's item binder (com.github.banner), which is not served here:
 * MyBannerView asks each registered BannerItem in turn whether it handles a data item
 * (isItemType), inflates its layout for the first that does, and lets it bind the page and
 * handle a tap on it.
 */
public interface BannerItem<T> {
    int getItemLayoutId();

    boolean isItemType(T item, int position, int size);

    void bindData(BannerHolder holder, T item, int position, int size);

    void onItemClick(T item, int position, int size);
}
