package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SlidingUpPanelLayout (com.sothree.slidinguppanel), which is not served in a form
 * that runs here: a layout with exactly two children, the main content (filling the layout) and
 * then the panel, laid over the content's bottom. The panel moves between states at once, without
 * animation or dragging:
 * - EXPANDED (and ANCHORED, whose anchor is the top): the whole panel shows;
 * - COLLAPSED: only the panel's top getPanelHeight() pixels show;
 * - HIDDEN: none of it shows.
 * The collapsed height is read from the layout attribute umanoPanelHeight in the res-auto
 * namespace (a dimension such as 68dp, or a dimen reference), 0 if absent. A tap or an upward
 * swipe on the collapsed panel expands it; while expanded, a tap or a downward swipe on the
 * content above the panel collapses it.
 * On each state change the listeners get onPanelSlide (offset 1 expanded or anchored, 0
 * collapsed, -1 hidden) and then onPanelStateChanged.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final Pattern DIMENSION = Pattern.compile("(-?[0-9]*\\.?[0-9]+)\\s*([a-z]*)");

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /** Only width and height are used; the panel's height is how tall it is when expanded. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final int panelHeight;
    private final int touchSlop;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState panelState = PanelState.COLLAPSED;
    private boolean trackingTouch;
    private float downX, downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = readPanelHeight(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static int readPanelHeight(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        String value = attrs.getAttributeValue(RES_AUTO, "umanoPanelHeight");
        if (value == null) {
            return 0;
        }
        if (value.startsWith("@")) {
            return context.getResources().getDimensionPixelSize(
                    attrs.getAttributeResourceValue(RES_AUTO, "umanoPanelHeight", 0));
        }
        Matcher m = DIMENSION.matcher(value.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("umanoPanelHeight is not a dimension: " + value);
        }
        int unit;
        switch (m.group(2)) {
            case "":
            case "px": unit = TypedValue.COMPLEX_UNIT_PX; break;
            case "dp":
            case "dip": unit = TypedValue.COMPLEX_UNIT_DIP; break;
            case "sp": unit = TypedValue.COMPLEX_UNIT_SP; break;
            case "pt": unit = TypedValue.COMPLEX_UNIT_PT; break;
            case "in": unit = TypedValue.COMPLEX_UNIT_IN; break;
            case "mm": unit = TypedValue.COMPLEX_UNIT_MM; break;
            default: throw new IllegalArgumentException("umanoPanelHeight has an unknown unit: " + value);
        }
        return Math.round(TypedValue.applyDimension(unit, Float.parseFloat(m.group(1)),
                context.getResources().getDisplayMetrics()));
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be " + state);
        }
        if (state == panelState) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        requestLayout();
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        float offset = state == PanelState.COLLAPSED ? 0f : state == PanelState.HIDDEN ? -1f : 1f;
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
        }
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelStateChanged(panel, previous, state);
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs exactly 2 children, has " + getChildCount());
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();

        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        View panel = getChildAt(1);
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        panel.measure(childSpec(lp.width, innerWidth), childSpec(lp.height, innerHeight));
        setMeasuredDimension(width, height);
    }

    private static int childSpec(int size, int available) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.min(size, available), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = getChildAt(0);
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());

        View panel = getChildAt(1);
        int panelTop = b - t - getPaddingBottom() - shownPanelHeight(panel);
        panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
    }

    private int shownPanelHeight(View panel) {
        switch (panelState) {
            case EXPANDED:
            case ANCHORED:
                return panel.getMeasuredHeight();
            case COLLAPSED:
                return Math.min(panelHeight, panel.getMeasuredHeight());
            default:
                return 0;
        }
    }

    /** Where a touch toggles the panel: the collapsed strip, or the content above an expanded panel. */
    private boolean inToggleArea(float y) {
        if (getChildCount() != 2) {
            return false;
        }
        int panelTop = getChildAt(1).getTop();
        if (panelState == PanelState.COLLAPSED) {
            return panelHeight > 0 && y >= panelTop;
        }
        if (panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED) {
            return y < panelTop;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && inToggleArea(ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                trackingTouch = inToggleArea(downY);
                return trackingTouch;
            case MotionEvent.ACTION_UP:
                if (!trackingTouch) {
                    return false;
                }
                trackingTouch = false;
                float dy = ev.getY() - downY;
                boolean tap = Math.abs(dy) < touchSlop && Math.abs(ev.getX() - downX) < touchSlop;
                if (panelState == PanelState.COLLAPSED && (tap || dy < -touchSlop)) {
                    setPanelState(PanelState.EXPANDED);
                } else if ((panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED)
                        && (tap || dy > touchSlop)) {
                    setPanelState(PanelState.COLLAPSED);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                trackingTouch = false;
                return true;
            default:
                return trackingTouch;
        }
    }
}
