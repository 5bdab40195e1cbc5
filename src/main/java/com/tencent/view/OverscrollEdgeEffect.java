/*
 * Draws an overscroll glow as two stretched drawables, a thin edge line and a larger glow, and
 * animates their alpha and vertical scale. Callers report finger movement through onPull, a fling
 * through onAbsorb and the finger lift through onRelease. Each of these sets a start and end value
 * for every property, plus a start time and a duration. draw calls update, which eases between
 * start and end with a decelerating curve. When a timed step ends, update advances the state: a
 * pull goes to decay, then release, then idle, and an absorb goes to release, then idle. State
 * only changes inside draw, so the caller must keep drawing while draw returns true.
 */
package com.tencent.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.tencent.kapu.R;

//下拉发光效果绘制类

public class OverscrollEdgeEffect {

    private static final int STATE_IDLE = 0;

    private static final int STATE_PULL = 1;

    private static final int STATE_ABSORB = 2;

    private static final int STATE_RELEASE = 3;

    private static final int STATE_PULL_DECAY = 4;

    /**
     * Length in milliseconds of the pull step. Each onPull restarts it, so update only moves PULL
     * to PULL_DECAY once this much time passes with no new pull.
     */
    private static final int PULL_TIME = 167;

    /**
     * Length in milliseconds of every fade to zero. onPull is also ignored during the first this
     * many milliseconds of a pull decay.
     */
    private static final int PULL_DECAY_TIME = 1000;

    private static final float MAX_ALPHA = 0.8f;

    private static final float MAX_GLOW_SCALE = 4.f;

    private static final int MIN_VELOCITY = 100;

    private final int maxOverscroll = 300;

    /**
     * maxOverscroll dp converted to pixels and rounded, e.g. 900 at density 3. Views narrower than
     * this get drawables exactly this wide, centred.
     */
    private final int glowThreshold;

    private final Interpolator interpolator;

    private int state = STATE_IDLE;

    private float edgeAlpha;

    private float edgeScale;

    private float glowScale;

    private float glowAlpha;

    /**
     * Each start/end pair bounds the current animation step. update rewrites the four current
     * values from these pairs on every draw, so setting only a current value lasts one frame.
     */
    private float edgeAlphaStart;

    private float edgeAlphaEnd;

    private float edgeScaleStart;

    private float edgeScaleEnd;

    private float glowAlphaStart;

    private float glowAlphaEnd;

    private float glowScaleStart;

    private float glowScaleEnd;

    private int width;

    private int height;

    private long animationStartTime;

    /**
     * A float so that onAbsorb can set fractional-millisecond durations; update divides elapsed
     * time by it.
     */
    private float animationDuration;

    /**
     * Signed sum of the pull deltas since the last onRelease. Its size drives edge alpha and
     * scale, and its sign decides whether a positive delta grows or shrinks the glow.
     */
    private float accumulatedPull;

    private Drawable edgeDrawable;

    private Drawable glowDrawable;

    public OverscrollEdgeEffect(Context context) {
        final Resources r = context.getResources();
        edgeDrawable = r.getDrawable(R.drawable.overscroll_edge);
        glowDrawable = r.getDrawable(R.drawable.overscroll_glow);
        final float density = r.getDisplayMetrics().density;
        glowThreshold = (int) ((maxOverscroll * density) + 0.5f);
        interpolator = new DecelerateInterpolator();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    public void reset() {
        state = STATE_IDLE;
    }

    public void onPull(float deltaDistance) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        // Pulls that arrive within PULL_DECAY_TIME of a pull decay starting are dropped, so small
        // moves don't restart the fade.
        if (state == STATE_PULL_DECAY && (now - animationStartTime) < animationDuration) {
            return;
        }
        // Entering the pull from any other state restarts glow scale at 1. Repeated pulls build on
        // the current value.
        if (state != STATE_PULL) {
            glowScale = 1f;
        }
        state = STATE_PULL;
        animationStartTime = now;
        animationDuration = PULL_TIME;
        accumulatedPull += deltaDistance;
        float absAccumulatedPull = Math.abs(accumulatedPull);
        // Edge alpha stays between 0.6 and 0.8: a total of 0.1 gives max(0.6, 0.1) = 0.6, and a
        // total of 2 gives 0.8. Start equals end, so nothing animates while pulling.
        edgeAlphaStart = edgeAlpha =
                Math.max(MAX_ALPHA * 0.75f, Math.min(absAccumulatedPull, MAX_ALPHA));
        edgeAlphaEnd = edgeAlpha;
        // Seven times the total pull, kept between 0.5 and 1: a total of 0.1 gives 0.7.
        edgeScaleStart = edgeScale = Math.max(0.5f, Math.min(absAccumulatedPull * 7, 1.f));
        edgeScaleEnd = edgeScale;

        // Grows by 1.1 times each delta's size, capped at 0.8. It never shrinks here.
        glowAlphaStart = glowAlpha =
                Math.min(MAX_ALPHA, glowAlpha + (Math.abs(deltaDistance) * 1.1f));
        glowAlphaEnd = glowAlpha;
        float glowChange = Math.abs(deltaDistance);
        // A positive delta while the total is negative means moving back, so the glow shrinks
        // instead of growing.
        if (deltaDistance > 0 && accumulatedPull < 0) {
            glowChange = -glowChange;
        }
        // A total of exactly zero collapses the glow before this delta's change is added.
        if (accumulatedPull == 0) {
            glowScale = 0;
        }
        // Changes by seven times each delta and is kept within 0..4: from 1, a delta of 0.05 gives
        // 1.35.
        glowScaleStart = glowScale =
                Math.min(MAX_GLOW_SCALE, Math.max(0, glowScale + (glowChange * 7)));
        glowScaleEnd = glowScale;
    }

    public void onRelease() {
        // Cleared on every release, even in states that start no fade below.
        accumulatedPull = 0;
        // Only a pull or its decay fades out here. Absorb and release keep their own timing.
        if (state == STATE_PULL || state == STATE_PULL_DECAY) {
            state = STATE_RELEASE;
            edgeAlphaStart = edgeAlpha;
            edgeScaleStart = edgeScale;
            glowAlphaStart = glowAlpha;
            glowScaleStart = glowScale;

            edgeAlphaEnd = 0.f;
            edgeScaleEnd = 0.f;
            glowAlphaEnd = 0.f;
            glowScaleEnd = 0.f;

            animationStartTime = AnimationUtils.currentAnimationTimeMillis();
            animationDuration = PULL_DECAY_TIME;
        }
    }

    /**
     * Starts a fling-driven glow that grows from zero over a short, velocity-based time. update
     * then turns it into a release fade.
     */
    public void onAbsorb(int velocity) {
        state = STATE_ABSORB;

        // The magnitude is used and raised to at least 100, so a velocity of -30 acts as 100.
        velocity = Math.max(MIN_VELOCITY, Math.abs(velocity));
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Duration in milliseconds: a velocity of 1000 gives 0.1 + 30 = 30.1 ms.
        animationDuration = 0.1f + (velocity * 0.03f);

        edgeAlphaStart = 0;
        edgeScaleStart = 0f;
        edgeScale = 0f;
        glowAlphaStart = 0.5f;
        glowScaleStart = 0.f;

        // velocityForEdge is at least 800, so both end values below come out as 1.
        final int velocityForEdge = velocity * 8;
        edgeAlphaEnd = Math.max(0, Math.min(velocityForEdge, 1));
        edgeScaleEnd = Math.max(0.5f, Math.min(velocityForEdge, 1f));

        // velocity / 100 is integer division. A velocity of 1000 gives 10 * 1000 * 0.00015 + 0.025
        // = 1.525, and by 1100 the 1.75 cap applies.
        glowScaleEnd = Math.min(velocity / 100 * velocity * 0.00015f + 0.025f, 1.75f);
        // Equal to velocity * 0.00016, kept between the 0.5 start and 0.8: a velocity of 1000
        // gives 0.5, and 4000 gives 0.64.
        glowAlphaEnd = Math.max(glowAlphaStart, Math.min(velocity * 16 * 0.00001f, MAX_ALPHA));
    }

    /**
     * Advances the animation first. Alpha values are clamped to 0..1 and scaled to 0..255, and
     * heights come from the current scales. Returns true while any step is still running.
     */
    public boolean draw(Canvas canvas) {
        update();
        final int edgeHeight = edgeDrawable.getIntrinsicHeight();
        final int edgeWidth = edgeDrawable.getIntrinsicWidth();
        final int glowHeight = glowDrawable.getIntrinsicHeight();
        final int glowWidth = glowDrawable.getIntrinsicWidth();
        final float glowAlphaClamp = Math.max(0, Math.min(glowAlpha, 1));
        glowDrawable.setAlpha((int) (255 * glowAlphaClamp));
        // Glow height follows the drawable's aspect ratio. A glow 100 high and 200 wide at scale 1
        // reaches 100 * 1 * 100 / 200 * 0.6 = 30 px, and it never exceeds four times its intrinsic
        // height.
        int glowBottom =
                (int) Math.min(glowHeight * glowScale * glowHeight / glowWidth * 0.6f,
                        glowHeight * MAX_GLOW_SCALE);
        // For a narrow view, clip is negative, so the bounds reach past both sides and are exactly
        // glowThreshold wide and centred: width 500 with threshold 900 gives -200..700.
        if (width < glowThreshold) {
            int clip = (width - glowThreshold) / 2;
            glowDrawable.setBounds(clip, 0, width - clip, glowBottom);
        } else {
            glowDrawable.setBounds(0, 0, width, glowBottom);
        }
        glowDrawable.draw(canvas);
        float alphaClamped = Math.max(0, Math.min(edgeAlpha, 1));
        edgeDrawable.setAlpha((int) (alphaClamped * 255));
        // Intrinsic height times the current scale, so the edge has no height at scale 0.
        final int edgeBottom = (int) (edgeHeight * edgeScale);
        if (width < glowThreshold) {
            int clip = (width - glowThreshold) / 2;
            edgeDrawable.setBounds(clip, 0, width - clip, edgeBottom);
        } else {
            edgeDrawable.setBounds(0, 0, width, edgeBottom);
        }
        edgeDrawable.draw(canvas);
        return state != STATE_IDLE;
    }

    private void update() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        // Fraction of the current step, capped at 1.
        float t = Math.min((time - animationStartTime) / animationDuration, 1.f);

        final float interp = interpolator.getInterpolation(t);
        edgeAlpha = edgeAlphaStart + (edgeAlphaEnd - edgeAlphaStart) * interp;
        edgeScale = edgeScaleStart + (edgeScaleEnd - edgeScaleStart) * interp;
        glowAlpha = glowAlphaStart + (glowAlphaEnd - glowAlphaStart) * interp;
        glowScale = glowScaleStart + (glowScaleEnd - glowScaleStart) * interp;
        // A step that is nearly done advances the state. Each new fade starts from the values just
        // computed, so nothing jumps.
        if (t >= 0.999f) {
            switch (state) {
                case STATE_ABSORB:
                    state = STATE_RELEASE;
                    animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                    animationDuration = PULL_DECAY_TIME;
                    edgeAlphaStart = edgeAlpha;
                    edgeScaleStart = edgeScale;
                    glowAlphaStart = glowAlpha;
                    glowScaleStart = glowScale;
                    edgeAlphaEnd = 0.f;
                    edgeScaleEnd = 0.f;
                    glowAlphaEnd = 0.f;
                    glowScaleEnd = 0.f;

                    break;
                // A pull left alone for PULL_TIME fades out over PULL_DECAY_TIME.
                case STATE_PULL:
                    state = STATE_PULL_DECAY;
                    animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                    animationDuration = PULL_DECAY_TIME;
                    edgeAlphaStart = edgeAlpha;
                    edgeScaleStart = edgeScale;
                    glowAlphaStart = glowAlpha;
                    glowScaleStart = glowScale;
                    edgeAlphaEnd = 0.f;
                    edgeScaleEnd = 0.f;
                    glowAlphaEnd = 0.f;
                    glowScaleEnd = 0.f;

                    break;
                case STATE_PULL_DECAY:
                    float scale = glowScaleEnd != 0 ? (1 / (glowScaleEnd * glowScaleEnd))
                            : Float.MAX_VALUE;
                    edgeScale =
                            edgeScaleStart + (edgeScaleEnd - edgeScaleStart) * interp * scale;
                    state = STATE_RELEASE;
                    break;
                // After the release fade the effect is idle, and draw returns false.
                case STATE_RELEASE:
                    state = STATE_IDLE;
                    break;
            }
        }
    }
}
