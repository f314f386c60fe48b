package com.github.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.banner.listener.OnPagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the banner library's MyBannerView (com.github.banner), which is not served here: a
 * ViewPager showing one page per item of the list given to setList. Each page is inflated and
 * bound by the first registered BannerItem whose isItemType accepts the item, and a tap on a page
 * goes to that BannerItem's onItemClick. While auto-play runs, the pager moves to the next page
 * every AUTO_PLAY_MS, wrapping from the last page to the first.
 */
public class MyBannerView<T> extends FrameLayout {
    private static final long AUTO_PLAY_MS = 3000;

    private final ViewPager pager;
    private final List<T> list = new ArrayList<>();
    private final List<BannerItem<T>> bannerItems = new ArrayList<>();
    private OnPagerListener<T> pagerListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = list.size();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, AUTO_PLAY_MS);
        }
    };

    public MyBannerView(Context context) {
        this(context, null);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new Adapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerListener != null && position < list.size()) {
                    pagerListener.onPageSelected(list.get(position), position, position);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setList(List<T> items) {
        list.clear();
        list.addAll(items);
    }

    public void addBannerItem(BannerItem<T> item) {
        bannerItems.add(item);
    }

    public void setPagerListener(OnPagerListener<T> listener) {
        pagerListener = listener;
    }

    /** Shows the current list and starts auto-play. */
    public void start() {
        pager.getAdapter().notifyDataSetChanged();
        startAutoPlay();
    }

    public void startAutoPlay() {
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, AUTO_PLAY_MS);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(nextPage);
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the list is replaced.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final T item = list.get(position);
            final int size = list.size();
            final BannerItem<T> bannerItem = bannerItemFor(item, position, size);
            View page = LayoutInflater.from(container.getContext())
                    .inflate(bannerItem.getItemLayoutId(), container, false);
            bannerItem.bindData(new BannerHolder(page), item, position, size);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bannerItem.onItemClick(item, position, size);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private BannerItem<T> bannerItemFor(T item, int position, int size) {
        for (BannerItem<T> bannerItem : bannerItems) {
            if (bannerItem.isItemType(item, position, size)) {
                return bannerItem;
            }
        }
        throw new IllegalStateException("No BannerItem accepts the item at position " + position);
    }
}
