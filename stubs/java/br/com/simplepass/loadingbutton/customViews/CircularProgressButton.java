package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the loading-button library's CircularProgressButton (br.com.simplepass.loadingbutton),
 * which is not served here: a plain Button with three states and no morphing animation.
 * Idle shows the text. Loading (startAnimation) is disabled and draws a ring in place of the text.
 * Done (doneLoadingAnimation) fills the button with the colour and draws the bitmap in the middle.
 * revertAnimation goes back to idle with the text and background the button had before.
 */
public class CircularProgressButton extends Button {
    private enum State { IDLE, LOADING, DONE }

    private State state = State.IDLE;
    private CharSequence idleText;
    private Drawable idleBackground;
    private Bitmap doneImage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect imageRect = new Rect();

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        keepIdleLook();
        state = State.LOADING;
        doneImage = null;
        setEnabled(false);
        setText("");
        invalidate();
    }

    /** fillColor is a colour value (not a resource id); bitmap is drawn centred in the button. */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        keepIdleLook();
        state = State.DONE;
        doneImage = bitmap;
        setEnabled(false);
        setText("");
        setBackground(new ColorDrawable(fillColor));
        invalidate();
    }

    public void revertAnimation() {
        if (state == State.IDLE) {
            return;
        }
        state = State.IDLE;
        doneImage = null;
        setBackground(idleBackground);
        setText(idleText);
        setEnabled(true);
    }

    private void keepIdleLook() {
        if (state == State.IDLE) {
            idleText = getText();
            idleBackground = getBackground();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (state == State.LOADING) {
            float stroke = size / 12f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(getCurrentTextColor());
            canvas.drawCircle(cx, cy, size * 0.3f, paint);
        } else if (state == State.DONE && doneImage != null) {
            int half = (int) (size * 0.3f);
            imageRect.set((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            canvas.drawBitmap(doneImage, null, imageRect, paint);
        }
    }
}
