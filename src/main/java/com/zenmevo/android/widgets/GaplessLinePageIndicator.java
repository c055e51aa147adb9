/*
 * Shows the pages of a bound ViewPager as a row of adjoining line segments and lets touches on it
 * move the pager. setViewPager must come first: it registers this view as the pager's page change
 * listener, and drawing, measuring and touch handling all read the count from the pager's adapter.
 * Page selections update currentPage and trigger a redraw, while scroll callbacks are only passed
 * on to an optional listener. Taps left or right of the middle third step one page, and horizontal
 * drags past the paging slop become fake drags on the pager. currentPage survives a save and
 * restore of state through SavedState.
 */
package com.zenmevo.android.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.R;

/**
 * Draws a line for each page without gaps between them. The lines up to and
 * including the current page use the selected color, the rest the unselected one.
 */
public class GaplessLinePageIndicator extends View implements PageIndicator {

    private ViewPager viewPager;
    /**
     * Index of the highlighted page. It is set by setCurrentItem, onPageSelected and state
     * restore, and onDraw clamps it when it exceeds the page count.
     */
    private int currentPage;

    /**
     * Optional outside listener that receives the page change callbacks this view passes on from
     * the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lineWidth;
    /**
     * Read only by measureWidth; onDraw places the lines edge to edge.
     */
    private float gapWidth;
    private boolean centered;

	/**
	 * Paging touch slop from ViewConfiguration, in pixels; a horizontal move must exceed it before
	 * a drag starts.
	 */
	private int touchSlop;
	/**
	 * X of the last processed motion of the active pointer; drag deltas are measured from it.
	 */
	private float lastMotionX = -1;
	/**
	 * Id of the pointer whose motion drives the drag, or INVALID_POINTER after a gesture ends.
	 */
	private int activePointerId = INVALID_POINTER;
	/**
	 * True once the current gesture has moved past touchSlop; it turns off the tap-to-step
	 * handling on release.
	 */
	private boolean dragging;

	private static final int INVALID_POINTER = -1;

    public GaplessLinePageIndicator(Context context) {
        this(context, null);
    }

    public GaplessLinePageIndicator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.vpiLinePageIndicatorStyle);
    }

    public GaplessLinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor, resources and styled attributes are skipped, so colors and widths
        // stay at their field defaults.
        if (isInEditMode()) {
            return;
        }

        //Load defaults from resources
        final Resources res = getResources();
        final int defaultSelectedColor = res.getColor(R.color.default_line_indicator_selected_color);
        final int defaultUnselectedColor = res.getColor(R.color.default_line_indicator_unselected_color);
        final float defaultLineWidth = res.getDimension(R.dimen.default_line_indicator_line_width);
        final float defaultGapWidth = res.getDimension(R.dimen.default_line_indicator_gap_width);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_line_indicator_stroke_width);
        final boolean defaultCentered = res.getBoolean(R.bool.default_line_indicator_centered);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator, defStyle, 0);

        centered = a.getBoolean(R.styleable.LinePageIndicator_centered, defaultCentered);
        lineWidth = a.getDimension(R.styleable.LinePageIndicator_lineWidth, defaultLineWidth);
        gapWidth = a.getDimension(R.styleable.LinePageIndicator_gapWidth, defaultGapWidth);
        // Applies the stroke to both paints; this is also the line height that measureHeight uses.
        setStrokeWidth(a.getDimension(R.styleable.LinePageIndicator_strokeWidth, defaultStrokeWidth));
        unselectedPaint.setColor(a.getColor(R.styleable.LinePageIndicator_unselectedColor, defaultUnselectedColor));
        selectedPaint.setColor(a.getColor(R.styleable.LinePageIndicator_selectedColor, defaultSelectedColor));

        Drawable background = a.getDrawable(R.styleable.LinePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // Recycled only after every attribute has been read from it.
        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        unselectedPaint.setColor(unselectedColor);
        invalidate();
    }

    public int getUnselectedColor() {
        return unselectedPaint.getColor();
    }

    public void setSelectedColor(int selectedColor) {
        selectedPaint.setColor(selectedColor);
        invalidate();
    }

    public int getSelectedColor() {
        return selectedPaint.getColor();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * The parameter sets the stroke thickness of both paints, which is the height of the drawn
     * line.
     */
    public void setStrokeWidth(float lineHeight) {
        selectedPaint.setStrokeWidth(lineHeight);
        unselectedPaint.setStrokeWidth(lineHeight);
        invalidate();
    }

    public float getStrokeWidth() {
        return selectedPaint.getStrokeWidth();
    }

    public void setGapWidth(float gapWidth) {
        this.gapWidth = gapWidth;
        invalidate();
    }

    public float getGapWidth() {
        return gapWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }
        // Assumes the bound pager still has an adapter; setViewPager checks this only at bind
        // time.
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // If pages were removed and currentPage now lies past the end, it moves to the last page
        // and this frame is skipped. setCurrentItem invalidates, so the next draw shows the
        // corrected state.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        // The lines are drawn without gaps, so count 4 and lineWidth 30 give 4*30 = 120, the width
        // used for centering.
        final float indicatorWidth = count * lineWidth;
        final float paddingTop = getPaddingTop();
        final float paddingLeft = getPaddingLeft();
        final float paddingRight = getPaddingRight();
        final float paddingBottom = getPaddingBottom();


        // Vertical center of the content area, so each line runs midway between the top and bottom
        // paddings.
        final float verticalOffset = paddingTop + ((getHeight() - paddingTop - paddingBottom) / 2.0f);

        //Draw one line per page
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = paddingLeft + (iLoop * lineWidth);
            if (centered) {
                // Shifts every line by half the free width minus half of indicatorWidth. Example:
                // content width 200 and indicatorWidth 120 give a shift of 100 - 60 = 40.
                drawLong += ((getWidth() - paddingLeft - paddingRight) / 2.0f) - (indicatorWidth / 2.0f);
            }

            if (iLoop <= currentPage) {
                canvas.drawLine(drawLong, verticalOffset, drawLong+lineWidth, verticalOffset, selectedPaint);
            } else {
                canvas.drawLine(drawLong, verticalOffset, drawLong+lineWidth, verticalOffset, unselectedPaint);
            }


        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the base View consumes the event, for example through a click listener, the indicator
		// does nothing further.
		if (super.onTouchEvent(ev)) {
			return true;
		}
		// Touches are ignored until a pager with at least one page is bound.
		if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
			return false;
		}

		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture tracks its first pointer and records the starting X for later
				// deltas.
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastMotionX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE: {
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				final float deltaX = x - lastMotionX;

				// Until the drag starts, lastMotionX stays at the down position, so deltaX
				// measures the total movement since the pointer went down.
				if (!dragging) {
					if (Math.abs(deltaX) > touchSlop) {
						dragging = true;
					}
				}

				if (dragging) {
					// Once dragging, lastMotionX moves with the pointer, so each fake drag step
					// moves the pager by the distance since the previous move.
					lastMotionX = x;
					// Starts a fake drag the first time and keeps using it afterwards; if
					// beginFakeDrag returns false, this delta is dropped.
					if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
						viewPager.fakeDragBy(deltaX);
					}
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Without a drag, the release counts as a tap that steps back in the left third
				// and forward in the right third. Example: width 300 gives halfWidth 150 and
				// sixthWidth 50, so x below 100 goes back and x above 200 goes forward; taps in
				// the middle third and steps past either end do nothing here.
				if (!dragging) {
					final int count = viewPager.getAdapter().getCount();
					final int width = getWidth();
					final float halfWidth = width / 2f;
					final float sixthWidth = width / 6f;

					if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
						// A cancel still consumes the event but leaves the page unchanged.
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentPage - 1);
						}
						// Returning here skips the reset below, so activePointerId keeps its value
						// until the next DOWN; dragging is already false on this path.
						return true;
					} else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentPage + 1);
						}
						return true;
					}
				}

				// Ends the gesture: clears the drag state and finishes any fake drag so the pager
				// settles on a page.
				dragging = false;
				activePointerId = INVALID_POINTER;
				if (viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				// The new finger takes over the drag, and lastMotionX restarts from its position
				// so the switch causes no jump.
				final int index = MotionEventCompat.getActionIndex(ev);
				lastMotionX = MotionEventCompat.getX(ev, index);
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
				// If the lifted finger was the active one, another finger takes over: index 1 when
				// index 0 lifted, otherwise index 0.
				if (pointerId == activePointerId) {
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}
				// Moving lastMotionX to the active pointer keeps the next delta relative to that
				// finger.
				lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;
		}

		// Every other action is consumed as well, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing; when the pager changes, the old one first has
        // its listener removed.
        if (this.viewPager == view) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        // An adapter is required because drawing, measuring and touch handling read its count;
        // view itself must not be null.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = view;
        // The pager holds a single listener here, so outside code wanting page callbacks registers
        // with this view's setOnPageChangeListener instead.
        this.viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The pager has to be bound first, because setCurrentItem throws without one.
        setCurrentItem(initialPosition);
    }

    public void notifyDataSetChanged() {
        // Only redraws; the measured width keeps the old page count until the next layout pass.
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Moves the pager and sets currentPage directly; when the pager calls back onPageSelected,
        // that sets the same value.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The pager's selection decides the highlighted page; the outside listener is notified
        // after the redraw is scheduled.
        currentPage = position;
        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Holds the outside listener, because setViewPager takes the pager's listener slot for this
     * view.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        float result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        // Without a pager there is no page count, so the spec size is used whatever the mode.
        if ((specMode == MeasureSpec.EXACTLY) || (viewPager == null)) {
            //We were told how big to be, or there are no pages to measure
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = viewPager.getAdapter().getCount();
            // Example: count 4, lineWidth 30, gapWidth 10 and no padding give 120 + 3 * 10 = 150,
            // which AT_MOST then caps at specSize.
            result = getPaddingLeft() + getPaddingRight() + (count * lineWidth);
            result += (count -1) * gapWidth;
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        // Rounding up keeps a fractional width from being cut off by a pixel.
        return (int) Math.ceil(result);
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        float result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        // Otherwise the height is one stroke plus vertical padding: stroke 4 with padding 2 on
        // each side gives 8, capped by specSize under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = selectedPaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom();
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) Math.ceil(result);
    }


    /**
     * Parcelable state that stores currentPage next to the base View state.
     */
    static class SavedState extends BaseSavedState {
        int currentItem;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: base state first, then the page index.
         */
        private SavedState(Parcel in) {
            super(in);
            currentItem = in.readInt();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentItem);
        }

        @SuppressWarnings("UnusedDeclaration")
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects state produced by this class's onSaveInstanceState.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Only the local index is restored; the pager is not moved, and requestLayout schedules a
        // new measure pass.
        currentPage = savedState.currentItem;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentItem = currentPage;
        return savedState;
    }
}
