package com.github.banner.listener;

/**
 * Stand-in for the banner library's page listener (com.github.banner), which is not served here:
 * told by MyBannerView which item became the current page. The pager does not loop virtually, so
 * position and realPosition are the same index into the banner's list.
 */
public interface OnPagerListener<T> {
    void onPageSelected(T item, int position, int realPosition);
}
