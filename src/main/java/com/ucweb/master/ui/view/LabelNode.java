/*
 * Places and draws one label for a slice of a circle: a leader line that leaves the rim at the
 * slice's mid-angle, then a horizontal segment and the text. Nodes form a doubly linked chain in
 * creation order. For each node, update computes the mid-angle, the line points and the natural
 * side. advance then compares the node with its neighbours and resolves vertical overlaps, either
 * by flipping a label to the other side or by shifting its elbow up or down. The processed and
 * moved flags carry state between nodes during one pass.
 */
package com.ucweb.master.ui.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ucweb.ui.util.DensityUtil;

final class LabelNode {

	/**
	 * Gap in pixels between the circle edge and the start of the leader line; update halves it
	 * with integer division.
	 */
	static final int PADDING = DensityUtil.dpToPx(12.0F);

	Matrix matrix = new Matrix();
	/**
	 * Holds x0,y0 on the rim side and x1,y1 at the elbow where the horizontal segment starts;
	 * shift changes only y1.
	 */
	float[] points = new float[4];
	RectF bounds;
	float angle;
	float sweep;
	float rotation;

	/**
	 * leftSide picks the text alignment and direction; processed and moved are per-pass flags that
	 * update clears.
	 */
	boolean leftSide;
	boolean processed;
	boolean moved;

	private String text;
	/**
	 * The constructor sets prev.next to this node, so nodes must be built in order; the last
	 * node's next stays null until another node follows it.
	 */
	LabelNode prev;
	LabelNode next;

	public LabelNode(String text, LabelNode prev) {
		super();
		this.text = text;
		this.prev = prev;
		if (this.prev != null) {
			this.prev.next = this;
		}
	}

	/**
	 * Must run before advance or draw, because it fills bounds and points and resets the pass
	 * flags.
	 */
	public void update(float angle, float sweep, RectF bounds) {
		this.angle = angle;
		this.sweep = sweep;
		this.bounds = bounds;

		// Takes the mid-angle of the slice, for example angle 350 and sweep 40 give 370 % 360 =
		// 10.
		rotation = (this.angle + this.sweep / 2f) % 360;

		float ox = this.bounds.centerX();
		float oy = this.bounds.centerY();
		float r = this.bounds.width() / 2f;

		// Builds the line along the positive x axis and then rotates it; with centre (100,100), r
		// 100 and PADDING 24 the points are (212,100) and about (245.3,100) before rotation.
		points[0] = (ox + r) + PADDING / 2;
		points[1] = oy;
		points[2] = points[0] + r / 3;
		points[3] = oy;

		matrix.reset();
		matrix.setRotate(rotation, ox, oy);
		matrix.mapPoints(points);

		leftSide = isLeftHalf(rotation);
		processed = false;
		moved = false;
	}

	/**
	 * If the previous node is on the same side and vertically nearer than distance, it first tries
	 * to move prev by flipping or shifting. Only if that is refused does it shift this node. If
	 * prev did move, an already moved next node that is now too close is also resolved.
	 */
	public void advance(float distance) {
		if (isCloseTo(prev, distance)) {
			if (!prev.resolveFlip(distance - distanceTo(prev), distance)) {
				resolveCollision(distance - distanceTo(prev), distance);
			} else {
				if (next.moved && isCloseTo(next, distance)) {
					next.resolveCollision(distance - distanceTo(next), distance);
				}
			}
		}
		moved = true;
	}

	/**
	 * Returns false when this node cannot be adjusted, either because it is already processed or
	 * because a flip is refused. When next has not moved yet, the node flips if it is near the
	 * top, and otherwise shifts.
	 */
	boolean resolveCollision(float distance, float offset) {
		if (processed)
			return false;

		if (!next.moved) {
			if (isNearTop()) {
				if (needsFlip())
					return false;
				leftSide = !leftSide;
			} else {
				shift(distance, true);
			}
			processed = true;
			return true;
		}

		// On the same side as an unprocessed next, it shifts only if next already has room or can
		// itself be resolved, recursing forward along the chain.
		if ((leftSide == next.leftSide) && !next.processed) {
			if ((distanceTo(next) >= distance + offset)
					|| next.resolveCollision(distance, offset)) {
				// The shift amount is recomputed from the current gap to prev minus offset.
				distance = distanceTo(prev) - offset;
				shift(distance, true);
			} else {
				return false;
			}
		} else {
			if (isNearTop() && !needsFlip()) {
				leftSide = !leftSide;
			} else {
				shift(distance, true);
			}
		}

		processed = true;
		return true;
	}

	/**
	 * Flips only when rotation % 180 lies in [90,100), and then cascades the flip back to a close
	 * prev. Otherwise it shifts without the translation inversion. It returns false only when a
	 * flip is refused.
	 */
	boolean resolveFlip(float distance, float offset) {
		if (((rotation % 180) >= 90) && ((rotation % 180) < 100)) {
			if (needsFlip())
				return false;
			leftSide = !leftSide;
			if (isCloseTo(prev, offset))
				prev.resolveFlip(distance, offset);
			processed = true;
		} else {
			shift(distance, false);
			processed = true;
		}
		return true;
	}

	public void draw(Canvas canvas, int pixelOffset, Paint linePaint,
			Paint textPaint) {
		if (sweep == 0) {
			return; // Nothing to draw
		}

		textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
		// Measured after setting the alignment; the width decides where the text starts.
		float textWidth = textPaint.measureText(text);

		float startX = leftSide ? points[2] + pixelOffset - textWidth : points[2]
				- (pixelOffset - textWidth);
		float startY = points[3] - textPaint.getTextSize() * 5f / 4f;

		// If the text start falls inside the circle, the elbow slides horizontally to the rim at
		// that height; for example r 100 and dy 60 give dx 80.
		if (containsPoint(startX, startY)) {
			float r = bounds.width() / 2f;
			float dy = startY - bounds.centerY();
			double dx = Math.sqrt(r * r - dy * dy);
			points[2] = leftSide ? (float) dx + bounds.centerX() : bounds
					.centerX() - (float) dx;
		}

		// A negative offset makes the horizontal segment and the text run toward decreasing x.
		if (!leftSide)
			pixelOffset = -pixelOffset;

		canvas.drawLine(points[0], points[1], points[2], points[3], linePaint);
		canvas.drawLine(points[2], points[3], points[2] + pixelOffset,
				points[3], linePaint);

		float height = textPaint.getTextSize();
		// The baseline is raised by a fifth of the text size so the text sits above the segment.
		canvas.drawText(text, points[2] + pixelOffset, points[3] - height / 5f, textPaint);
	}

    /**
     * The offset is negated for leftSide, and negated again when translation is true; for example
     * leftSide with translation moves y1 by +distance.
     */
    public void shift(float distance, boolean translation) {
        float offset = leftSide ? -distance : distance;
        offset = translation ? -offset : offset;

        if (containsPoint(points[2], points[3] + offset)) {
            Math.min(Math.abs(points[3] - points[1]), distance);
        }

        points[3] += offset;
    }

    /**
     * Uses a strict comparison, so a point exactly on the rim counts as outside.
     */
    private boolean containsPoint(float x, float y) {
        float r = bounds.width() / 2f;
        float ox = bounds.centerX();
        float oy = bounds.centerY();
        float dx = ox - x;
        float dy = oy - y;
        return dx * dx + dy * dy < r * r;
    }

    final float distanceTo(LabelNode node) {
        return Math.abs(points[3] - node.points[3]);
    }

    /**
     * Compares only elbow heights, and only between nodes on the same side.
     */
    final boolean isCloseTo(LabelNode node, float distance) {
        return leftSide == node.leftSide && distanceTo(node) < distance;
    }

    /**
     * True when the two elbows are vertically closer than distance and sit on opposite sides with
     * their rim points in reversed horizontal order.
     */
    public final boolean isCrossing(LabelNode node, float distance) {
		if (distanceTo(node) < distance && 
				((points[0] > node.points[0] && !leftSide && node.leftSide)
			 || (points[0] < node.points[0] && leftSide && !node.leftSide))) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts [0,90) and (270,360]; exactly 90 and 270 return false.
	 */
	private static boolean isLeftHalf(float sweepAngle) {
		return (sweepAngle < 90f && sweepAngle >= 0) || (sweepAngle > 270f && sweepAngle <= 360f);
	}

    /**
     * True for rotation % 180 in [80,90), for example 85 or 265.
     */
    private boolean isNearTop() {
        float rot = rotation % 180;
        return (rot >= 80) && (rot < 90);
    }

    /**
     * True when leftSide already differs from the side derived from rotation; callers then refuse
     * to flip again.
     */
    final boolean needsFlip() {
        return isLeftHalf(rotation) ^ leftSide;
    }
}
