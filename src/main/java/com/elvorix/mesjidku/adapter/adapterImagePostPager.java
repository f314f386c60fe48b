/*
 * Supplies ViewPager pages, one per string in imageUrls, each showing that image in a Fresco
 * SimpleDraweeView. instantiateItem inflates a page, attaches a ProgressImagePager drawable shown
 * until the image arrives, and requests it with progressive rendering and tap-to-retry. The page
 * view itself is returned as the page's key. isViewFromObject compares it by identity, and
 * destroyItem removes that same view from the container.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.helper.ProgressImagePager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class adapterImagePostPager extends PagerAdapter {

    private Context context;
    /**
     * Reassigned on each instantiateItem call, so it needs no setup in the constructor.
     */
    LayoutInflater layoutInflater;
    private String[] imageUrls;

    public adapterImagePostPager(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check works because instantiateItem returns the inflated page view as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.card_list_image_post_pager, container, false);
        // Each string is parsed as given. An unparsable or empty address still yields a Uri, and
        // the failure surfaces when the image loads.
        Uri imageUri = Uri.parse(imageUrls[position]);
        SimpleDraweeView draweeView = view.findViewById(R.id.simpleDraweeImagePost);

        // Show a progress drawable until the image downloads
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        ProgressImagePager indeterminate = new ProgressImagePager();
        // The progress drawable is part of the view's hierarchy and is shown until the image
        // loads.
        hierarchy.setProgressBarImage(indeterminate);

        // Want progressive loading of images meaning that you receive increasing quality as data is received
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .setProgressiveRenderingEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true) // want to show thumbnail
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(true)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
        // Index 0 only sets drawing order within the container. The ViewPager places pages by
        // their position, not by child order.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
