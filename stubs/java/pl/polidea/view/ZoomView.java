// Stand-in for pl.polidea.view.ZoomView: a frame whose child zooms with a pinch or a double tap
// (1x to 4x, scaled about its centre). A single tap is passed on as a click of the child.
package pl.polidea.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomView extends FrameLayout {
	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;
	private float scale = 1f;

	public ZoomView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor());
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				View child = getChildAt(0);
				return child != null && child.performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > 1f ? 1f : 2f);
				return true;
			}
		});
	}

	// The frame takes every touch, so a double tap does not reach the child as two clicks.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}

	private void zoomTo(float value) {
		scale = Math.max(1f, Math.min(MAX_SCALE, value));
		View child = getChildAt(0);
		if (child != null) {
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}
}
