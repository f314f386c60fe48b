package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (es.dmoral.toasty), which is not served here: each call makes a
 * plain android.widget.Toast with the message and returns it, so the caller's show() displays it.
 * Icons and tints are not drawn.
 */
public class Toasty {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * The icon and tint colour resources are accepted as the app passes them and are not drawn.
     * A duration other than LENGTH_SHORT or LENGTH_LONG shows as a short toast.
     */
    public static Toast custom(Context context, CharSequence message, int iconRes, int tintColorRes,
                               int duration, boolean withIcon, boolean shouldTint) {
        return Toast.makeText(context, message, duration == LENGTH_LONG ? LENGTH_LONG : LENGTH_SHORT);
    }
}
