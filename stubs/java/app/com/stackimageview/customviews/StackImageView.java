package app.com.stackimageview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Stand-in for the StackImageView library (app.com.stackimageview), which is not served here: a
 * horizontal row of square images, each one overlapping the one before it by a third. An item is a
 * URL String (loaded with Picasso) or an Integer drawable resource id. Each image is as tall as an
 * exact layout height, or 32dp otherwise.
 */
public class StackImageView extends LinearLayout {

    public StackImageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public StackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setImageLists(ArrayList<Object> images) {
        removeAllViews();
        int size = getLayoutParams() != null && getLayoutParams().height > 0
                ? getLayoutParams().height
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                        getResources().getDisplayMetrics());
        for (int i = 0; i < images.size(); i++) {
            Object image = images.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = -size / 3;
            }
            addView(imageView, params);
            if (image instanceof Integer) {
                imageView.setImageResource((Integer) image);
            } else if (image instanceof String && !((String) image).isEmpty()) {
                Picasso.get().load((String) image).into(imageView);
            }
        }
    }
}
