/*
 * A custom view, shown as the content of a full-window PopupWindow, that draws and hit-tests
 * concentric rings around one centre point. The setters store sizes and colours that both onDraw
 * and onTouchEvent read, so drawing and touch detection always use the same radii. onDraw paints
 * the opened outer ring first, then the inner ring, then the centre disc on top. onTouchEvent
 * picks a ring by the touch's distance from the centre and a wedge by its angle, then opens
 * children and runs the item's action.
 */
package com.sysanor.max.radial_menu.v1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A radial menu shown over the whole window: a centre circle, an inner ring with one wedge per
 * entry and, once an entry with children is touched, an outer ring with its children. Wedges
 * are centred on angles measured clockwise from 12 o'clock, the first one at the top.
 */
public class RadialMenuWidget extends View {

	private RadialMenuItem centerCircle;
	private final List<RadialMenuItem> menuEntries = new ArrayList<RadialMenuItem>();
	private RadialMenuItem openedEntry;
	/**
	 * Pixel limits for icon size. drawItem clamps the computed size into this range, and the
	 * minimum wins if the two limits conflict.
	 */
	private int minIconSize, maxIconSize, textSize;
	/**
	 * Ring bounds are distances from the centre in pixels. A touch that falls in a gap between
	 * bands selects nothing and dismisses the popup.
	 */
	private int centerRadius, minInnerRadius, maxInnerRadius, minOuterRadius, maxOuterRadius;
	private int outlineColor, innerRingColor, outerRingColor;
	/**
	 * Minus one means unset. Any negative value makes centerX and centerY fall back to the middle
	 * of the view.
	 */
	private int xPosition = -1, yPosition = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PopupWindow popup;

	public RadialMenuWidget(Context context) {
		super(context);
	}

	public void setIconSize(int min, int max) {
		minIconSize = min;
		maxIconSize = max;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public void setCenterCircleRadius(int radius) {
		centerRadius = radius;
	}

	public void setInnerRingRadius(int min, int max) {
		minInnerRadius = min;
		maxInnerRadius = max;
	}

	public void setOuterRingRadius(int min, int max) {
		minOuterRadius = min;
		maxOuterRadius = max;
	}

	public void setOutlineColor(int color, int alpha) {
		outlineColor = withAlpha(color, alpha);
	}

	public void setInnerRingColor(int color, int alpha) {
		innerRingColor = withAlpha(color, alpha);
	}

	public void setOuterRingColor(int color, int alpha) {
		outerRingColor = withAlpha(color, alpha);
	}

	private static int withAlpha(int color, int alpha) {
		// Replaces the top byte and keeps the colour: 0x12345678 with alpha 128 becomes
		// 0x80345678.
		return (color & 0xFFFFFF) | (alpha << 24);
	}

	public void setCenterCircle(RadialMenuItem item) {
		centerCircle = item;
	}

	public void addMenuEntry(List<RadialMenuItem> items) {
		// Appends to the list, so repeated calls add more wedges and every wedge becomes narrower.
		menuEntries.addAll(items);
	}

	/**
	 * The centre in window pixels; until it is set the menu is centred in the window.
	 */
	public void setCenterLocation(int x, int y) {
		xPosition = x;
		yPosition = y;
		invalidate();
	}

	/**
	 * Shows the menu over the anchor's window, with the outer ring closed.
	 */
	public void show(View anchor) {
		// A second call while the popup is up is ignored, so the opened ring stays as it is.
		if (popup != null && popup.isShowing()) {
			return;
		}
		openedEntry = null;
		// The widget itself is the popup content and covers the whole window. Because the popup is
		// focusable, it takes input ahead of the window below.
		popup = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		requestFocus();
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	private int centerX() {
		// getWidth is the view's own width, which here equals the window's, because the popup
		// matches its parent.
		return xPosition < 0 ? getWidth() / 2 : xPosition;
	}

	private int centerY() {
		return yPosition < 0 ? getHeight() / 2 : yPosition;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn first, so the inner ring and the centre paint over it wherever the radii overlap.
		if (openedEntry != null) {
			drawRing(canvas, openedEntry.getChildren(), minOuterRadius, maxOuterRadius,
					outerRingColor);
		}
		drawRing(canvas, menuEntries, minInnerRadius, maxInnerRadius, innerRingColor);
		// The centre disc reuses the inner ring's colour: it is filled first, then outlined.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(innerRingColor);
		canvas.drawCircle(centerX(), centerY(), centerRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(outlineColor);
		canvas.drawCircle(centerX(), centerY(), centerRadius, paint);
		if (centerCircle != null) {
			drawItem(canvas, centerCircle, centerX(), centerY(), centerRadius);
		}
	}

	private void drawRing(Canvas canvas, List<RadialMenuItem> items, int min, int max, int color) {
		int cx = centerX(), cy = centerY();
		RectF outer = new RectF(cx - max, cy - max, cx + max, cy + max);
		RectF inner = new RectF(cx - min, cy - min, cx + min, cy + min);
		// With four entries each wedge spans 90 degrees, and the first runs from -135 to -45
		// canvas degrees, centred straight up. An empty list gives an infinite sweep, but the loop
		// then runs zero times.
		float sweep = 360f / items.size();
		for (int i = 0; i < items.size(); i++) {
			// Canvas angles start at 3 o'clock, the menu's at 12 o'clock.
			float start = i * sweep - sweep / 2 - 90;
			Path wedge = new Path();
			// The outer arc runs clockwise from start, then the inner arc runs back. arcTo joins
			// the two with a straight radial edge, and close adds the other edge.
			wedge.arcTo(outer, start, sweep);
			wedge.arcTo(inner, start + sweep, -sweep);
			wedge.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(wedge, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(outlineColor);
			canvas.drawPath(wedge, paint);
			// In the menu's angles, sin gives x and minus cos gives y, so angle 0 lies above the
			// centre and 90 lies to its right.
			double middle = Math.toRadians(i * sweep);
			// Items sit halfway across the band and get the band's width as the space for their
			// icon.
			float radius = (min + max) / 2f;
			drawItem(canvas, items.get(i), (int) (cx + radius * Math.sin(middle)),
					(int) (cy - radius * Math.cos(middle)), max - min);
		}
	}

	/**
	 * Draws the item's icon centred on (x, y), sized to the space it has, and its label below.
	 */
	private void drawItem(Canvas canvas, RadialMenuItem item, int x, int y, int space) {
		// The icon takes three fifths of the space, clamped to the limits. With limits 20 to 50, a
		// space of 100 gives 60, capped to 50; a space of 20 gives 12, raised to 20.
		int size = Math.max(minIconSize, Math.min(maxIconSize, space * 3 / 5));
		// When there is a label, the icon and the text are centred together as one block, so the
		// icon moves up by half the text size.
		int top = item.getLabel() == null ? y - size / 2 : y - (size + textSize) / 2;
		if (item.getIcon() != 0) {
			// Resources.getDrawable throws NotFoundException for an id that does not resolve.
			Drawable icon = getResources().getDrawable(item.getIcon());
			icon.setBounds(x - size / 2, top, x + size / 2, top + size);
			icon.draw(canvas);
		}
		if (item.getLabel() != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The label's baseline sits one text size below the bottom of the icon.
			canvas.drawText(item.getLabel(), x, top + size + textSize, paint);
		}
	}

	/**
	 * Runs the item under a finished touch: the centre, an inner wedge or, while it is open, an
	 * outer wedge. An entry with children also opens them; a touch elsewhere closes the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move events are consumed without effect, which keeps the gesture with this
		// view. Only the release selects an item.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		double dx = event.getX() - centerX();
		double dy = event.getY() - centerY();
		double distance = Math.hypot(dx, dy);
		// atan2(dx, -dy) measures clockwise from straight up, because screen y grows downward. A
		// touch directly right gives 90, directly below gives 180, and directly left gives -90,
		// which the added 360 and the remainder turn into 270.
		double angle = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
		RadialMenuItem item = null;
		// Tested in the order centre, inner, outer, so where radii overlap the innermost match
		// wins.
		if (distance <= centerRadius) {
			item = centerCircle;
		} else if (distance >= minInnerRadius && distance <= maxInnerRadius) {
			item = itemAt(menuEntries, angle);
		} else if (openedEntry != null && distance >= minOuterRadius
				&& distance <= maxOuterRadius) {
			item = itemAt(openedEntry.getChildren(), angle);
		}
		// Reached for a touch outside every band, and also for a touch on the centre when no
		// centre item is set.
		if (item == null) {
			dismiss();
			return true;
		}
		// Opening replaces any previously opened entry. A child that has children of its own opens
		// its ring in place of its parent's.
		if (item.getChildren() != null) {
			openedEntry = item;
			invalidate();
		}
		// Runs after the ring switch, so the listener sees the new state. This method itself never
		// dismisses the popup after an item runs.
		item.menuActiviated();
		return true;
	}

	private static RadialMenuItem itemAt(List<RadialMenuItem> items, double angle) {
		double sweep = 360.0 / items.size();
		// Adding half a sweep centres wedge 0 on angle 0. With four items, 350 gives floor(395/90)
		// = 4, and 4 modulo 4 is item 0; 100 gives floor(145/90) = 1.
		return items.get((int) Math.floor((angle + sweep / 2) / sweep) % items.size());
	}
}
