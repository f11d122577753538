/*
 * Draws the total size and its caption at the center, the colored arcs, and, when not animating,
 * one label per segment placed around the ring. Each segment's label sits in a LabelNode; the four
 * nodes are linked in a closed chain so neighbors can be compared. onMeasure fixes the ring
 * bounds, and onDraw chooses between the animated angles in percents and the provider's
 * percentages. startAnimations creates the animators lazily and must run before stopAnimations.
 * measureLabels records the widest label for drawing.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

/**
 * Ring chart with four segments, the total in the middle and labels around the ring. While
 * rotateAnimator runs, the view draws its own animated angles. Otherwise it draws
 * provider.getPercents() as percentages.
 */
public class StoragePercentView extends View {
  /**
   * Ring thickness in pixels.
   */
  private static final int strokeWidth = DensityUtil.dp(12.0F);

  /**
   * Square bounds of the ring, set in onMeasure and read by onDraw for both the arcs and the
   * center point.
   */
  private RectF arcBounds = new RectF();

  private Paint arcPaint;
  private Paint borderPaint;
  private Paint textPaint;

  private ValueProvider provider;
  /**
   * Resolved colors in the same order as itemColorIds, so color i paints segment i.
   */
  private int[] itemColors;
  public static final int[] itemColorIds = {
    R.color.storage_item_media,
    R.color.storage_item_app,
    R.color.storage_item_other,
    R.color.storage_item_available,
  };

  private float totalTextSize;
  private float labelTextSize;
  /**
   * Starts at 0 and only grows in measureLabels; every label is drawn with this width.
   */
  private int maxLabelWidth = 0;

  public StoragePercentView(Context context, ValueProvider provider) {
    super(context);
    this.provider = provider;
    initPaints();
    initColors();
  }

  /**
   * Sets up the three paints and builds the label chain. arcPaint starts in the available color
   * and is recolored per segment while drawing.
   */
  private void initPaints() {
    Resources res = getResources();
    arcPaint = new Paint();
    arcPaint.setAntiAlias(true);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(strokeWidth);
    arcPaint.setColor(res.getColor(R.color.storage_item_available));

    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(res.getColor(R.color.white));
    borderPaint.setStrokeWidth(Math.max(DensityUtil.dp(1.0F), 1));

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(res.getColor(R.color.white));
    textPaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));
    // Both sizes come from the static dp constants; labelTextSize stays on textPaint so
    // measureLabels measures at label size.
    this.totalTextSize = largeTextSize;
    this.labelTextSize = smallTextSize;
    textPaint.setTextSize(labelTextSize);

    LabelNode[] labels = segments;
    // The first node gets no predecessor; each later node gets the node built before it.
    LabelNode last = new LabelNode(provider.getLabel(0), null);
    labels[0] = last;
    for (int i = 1; i < segments.length; i++) {
      segments[i] = new LabelNode(provider.getLabel(i), last);
      last = segments[i];
    }
    // Joins the last node and the first, closing the chain into a ring of four.
    segments[0].prev = segments[3];
    segments[3].next = segments[0];
  }

  private void initColors() {
    Resources res = getResources();
    setBackgroundColor(res.getColor(R.color.page_background));
    itemColors = new int[4];
    for (int i = 0; i < itemColors.length; i++) {
      itemColors[i] = res.getColor(itemColorIds[i]);
    }
  }

  static final int largeTextSize = DensityUtil.dp(20.0F);
  static final int smallTextSize = DensityUtil.dp(15.0F);

  /**
   * segments follows data order 0 to 3; orderedSegments is refilled on each draw for the collision
   * pass.
   */
  LabelNode[] segments = new LabelNode[4];
  LabelNode[] orderedSegments = new LabelNode[4];
  /**
   * Ring rotation in degrees, written by rotateAnimator's updates.
   */
  float rotation = 0.0f;

  /**
   * While animating these are angle positions, not percentages: each segment's arc runs from its
   * value to the next one. The animators write into this array in place.
   */
  float[] percents = { 10, 25, 50, 90 };
  ValueAnimator[] percentAnimators = new ValueAnimator[4];
  ValueAnimator rotateAnimator;

  /**
   * Returns the live array the animators write into, not a copy.
   */
  public final float[] getPercents() {
    return percents;
  }

  /**
   * The first call builds each animator, taking percents[i] at that moment as its start and that
   * value plus 360 as its end, over 2500 frames. Later calls reuse the same animators, so their
   * start and end values stay fixed.
   */
  public final void startAnimations() {
    for (int i = 0; i < 4; i++) {
      // Each segment's easing power, used as the first argument to easeInOutPower, so the segments
      // move at different rates.
      final float[] speeds = new float[]{ 5f, 3f, 1.5f, 1f };
      if(percentAnimators[i]==null){
        final int segment = i;
        percentAnimators[i] = ValueAnimator.ofFloat()
          .setStartValue(Float.valueOf(percents[i]))
          .setEndValue(Float.valueOf(percents[i] + 360.0f))
          .setInterpolatorTwo(Easings.easeInOutPower(speeds[i], 2.0f))
          .setEndFrame(2500)
          .setRepeatMode(0)
          .setListenerTwo(new TransitionListener() {
            @Override public final void onUpdate(Transition animation) {
              // Copies the animated value into percents and asks for a redraw, which is how onDraw
              // sees the motion.
              percents[segment] = (Float) percentAnimators[segment].getValue();
              invalidate();
            }
            @Override public final void onEnd(Transition transition, boolean isCancelled) {
              if (!isCancelled) {
                // A run that ends without being cancelled is set to repeat forever.
                percentAnimators[segment].setRepeatForever();
              }
            }
          });
      }
    }
    if(rotateAnimator==null){
      rotateAnimator = ValueAnimator.ofFloat()
          .setStartValue(Float.valueOf(0.0f))
          .setEndValue(Float.valueOf(360.0f))
          .setInterpolatorTwo(Easings.easeInOutPower(1.5f, 2.5f))
          .setEndFrame(2500)
          .setRepeatMode(0)
          .setListenerTwo(new TransitionListener() {
            @Override public final void onUpdate(Transition animation) {
              rotation = (Float) rotateAnimator.getValue();
              invalidate();
            }
            @Override public final void onEnd(Transition transition, boolean isCancelled) {
              if (!isCancelled) {
                rotateAnimator.setRepeatForever();
              }
            }
          });
    }

    for (int i = 0; i < 4; i++) {
      percentAnimators[i].setDurationZero();
    }
    rotateAnimator.setDurationZero();
  }

  /**
   * Must follow startAnimations; before that call the animator fields are still null.
   */
  public final void stopAnimations() {
    for (int i = 0; i < 4; i++) {
      percentAnimators[i].setFinished();
    }
    rotateAnimator.setFinished();
  }

  /**
   * Measures every provider label with textPaint at label size and keeps the widest. The value
   * never shrinks, so shorter new labels keep the old width.
   */
  public final void measureLabels() {
    for (int i = 0; i < 4; i++) {
      String text = provider.getLabel(i);
      float width = textPaint.measureText(text);
      if(width>maxLabelWidth){
        maxLabelWidth = (int) width;
      }
    }
  }

  /**
   * The radius is the smaller side divided by 3.5, centered in the view. For 700 by 1000 the
   * radius is 200 and the bounds run from 150 to 550 across and 300 to 700 down.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int threshold;
    int minw = getSuggestedMinimumWidth();
    int minh = getSuggestedMinimumHeight();
    int width = getDefaultSize(minw, widthMeasureSpec);
    int height = getDefaultSize(minh, heightMeasureSpec);
    threshold = Math.min(width, height);
    float radius = threshold / 3.5f;
    float cen_x = width / 2.0f;
    float cen_y = height / 2.0f;
    arcBounds.set(cen_x - radius, cen_y - radius, cen_x + radius, cen_y + radius);
  }

  @Override protected void onDraw(Canvas canvas) {
    final float cen_x = arcBounds.centerX();
    final float cen_y = arcBounds.centerY();

    super.onDraw(canvas);
    // Animation mode is keyed on rotateAnimator alone; the segment animators are not checked.
    final boolean isInAnimations = rotateAnimator!=null && rotateAnimator.isPlaying();
    final float[] percents = isInAnimations ? this.percents : provider.getPercents();
    // When any provider percentage is exactly 0, a full ring is drawn first in arcPaint's current
    // color, under the segment arcs.
    if(!isInAnimations){
      boolean remains = false;
      for(float percent : percents){
        if(percent==0.0f){
          remains = true;
          break;
        }
      }
      if(remains){
        canvas.drawArc(arcBounds, 0, 360, false, arcPaint);
      }
    }

    textPaint.setTextAlign(Paint.Align.CENTER);

    textPaint.setTextSize(totalTextSize);
    // The value from getTotalSize is formatted as a size. Its baseline sits half the large text
    // size below the center, and the storage_total label sits half above it.
    canvas.drawText(SizeFormatter.formatSize(provider.getTotalSize(), true), cen_x, cen_y + totalTextSize / 2, textPaint);
    textPaint.setTextSize(labelTextSize);
    canvas.drawText(getResources().getString(R.string.storage_total), cen_x, cen_y - totalTextSize / 2, textPaint);

    textPaint.setTextSize(labelTextSize);
    // space between circle and text in dependence to label height.
    float default_space = labelTextSize / 4.0f;
    final float label_height = labelTextSize + default_space;

    // The start angle is the rotation truncated to a whole number and wrapped; 370.7 becomes 370
    // and then 10.
    float sweep = (int) rotation % 360.0f;
    float restSweep = 360.0f;

    boolean updateLabel = false;

    // Segments below 0.001 get no span and no arc, but still get a label update. Out of animation
    // a span is 3.6 times the percentage, so 25 gives 90 degrees.
    for (int i = 0; i < 4; i++) {
      float d = 0.0f;
      if (percents[i] >= 0.001f) {
        if (isInAnimations) {
          // while animating, each arc spans up to the next animated start angle.
          final float factor = i == 3 ? restSweep : (percents[i + 1] - percents[i]);
          d = factor;
        } else {
          // calculate arcs from percentages.
          d = 360.0f * percents[i] / 100;
        }

        restSweep -= d;

        arcPaint.setColor(itemColors[i]);
        canvas.drawArc(arcBounds, sweep, d, false, arcPaint);
      }
      // Labels are only placed when not animating, from each segment's start angle and span.
      if (!isInAnimations) {
        updateLabel = true;
        LabelNode node = segments[i];
        node.update(sweep, d, arcBounds);
        node.advance(label_height);
      }
      // sweep is the absolute end angle, rotation offset included, and becomes the next segment's
      // start.
      sweep += d;
    }

    if (updateLabel && !isInAnimations) {
      // The order begins with segment 3, so the pairs checked are (3,0), (0,1) and (1,2).
      orderedSegments[0] = segments[3];
      orderedSegments[1] = segments[0];
      orderedSegments[2] = segments[1];
      orderedSegments[3] = segments[2];

      for (int i = 0; i < orderedSegments.length - 1; i++) {
        LabelNode first = orderedSegments[i];
        LabelNode second = orderedSegments[i + 1];
        if (first.isCloseTo(second, label_height)) {
          float dist = first.distanceTo(second);

          // Two close labels: the second one is moved if it is processed and its resolveCollision
          // succeeds; otherwise the first label is flipped.
          if (!second.processed || !second.resolveCollision(label_height - dist, label_height)) {
            first.resolveFlip(label_height - dist, label_height);
          }

        } else if (first.isCrossing(second, label_height)) {
          // Crossing labels: when the second needs a flip, the first switches side and shifts by
          // the overlap, label_height minus their distance.
          if (second.needsFlip()) {
            first.leftSide = !first.leftSide;
            first.shift(label_height - first.distanceTo(second), false);
          }
        }
      }
      // draw the labels last.
      for (int i = 0; i < segments.length; i++) {
        segments[i].draw(canvas, maxLabelWidth, borderPaint, textPaint);
      }
    }
    // Fills any gap left after the last segment with arcPaint, which still holds the last drawn
    // segment's color. With rotation 0 and percentages 20, 30, 10, 30, the spans total 324,
    // leaving a 36 degree arc.
    if(sweep < 360.0f){
      canvas.drawArc(arcBounds, sweep, 360.0f - sweep, false, arcPaint);
    }
  }
}
