/*
 * Builds the 200 ms scale-and-slide animations for a row of up to five praise items whose sizes
 * are fractions of the screen width. Each builder takes an item index from 0 to 4 and returns an
 * AnimationSet that keeps its end state. The translations assume item i rests at i times
 * smallSize, so each one equals the width taken by the items on its left minus i times smallSize.
 * The second argument names the item that is or becomes large, and decides whether that wider item
 * lies on this item's left.
 */
package com.tencent.kapu.feeds.view;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.tencent.common.log.Logger;
import com.tencent.kapu.utils.ProfileNavigator;

public class PraiseAnimationBuilder
{
    /**
     * Sizes are measured against a 750-unit-wide design. On a 750-pixel screen the large item is
     * 148, the resting item 84, the size neighbours shrink to 68 and the gap 12. The fields are
     * static and set once when the class loads, so they do not follow a later change of screen
     * width.
     */
    public static float largeSize = ProfileNavigator.getScreenWidth() * 148 / 750;
    public static float smallSize = ProfileNavigator.getScreenWidth() * 84 / 750;
    public static float stepSize = ProfileNavigator.getScreenWidth() * 68 / 750;
    public static float gap = ProfileNavigator.getScreenWidth() * 12 / 750;
    /**
     * A float, so index / (maxCount - 1) in normalToMax divides in floating point instead of
     * truncating to 0 or 1.
     */
    public static float maxCount = 5;



    /**
     * Grows item index from its resting size to the large size, scale largeSize / smallSize (148 /
     * 84, about 1.76, at 750 pixels). The pivot sits on the bottom edge at index / 4 of the width.
     * Item 0 grows from its left edge, item 2 from its centre and item 4 from its right edge.
     */
    public static Animation normalToMax(int index){
        // Passing true makes the children share the set's interpolator. Fill-after on the set
        // keeps the final transform applied once the 200 ms end.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        switch (index)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                float scale = largeSize / smallSize;
                ScaleAnimation animation1 = new ScaleAnimation(1, scale, 1, scale,
                        Animation.RELATIVE_TO_SELF, index / (maxCount - 1), Animation.RELATIVE_TO_SELF, 1);
                animation1.setFillAfter(true);
                animation1.setDuration(200);
                set.addAnimation(animation1);
                break;
            // Any other index leaves the set empty, so the caller still gets a non-null Animation
            // that changes nothing.
            default:
                break;
        }

        if (Logger.isDebugEnabled())
        {
            Logger.log("feed_PraiseAnimationBuilder", 2, "getNormal2Max index:" + index);
        }
        return set;
    }



    /**
     * Grows item index from the squeezed size (stepSize / smallSize, about 0.81 at 750 pixels) to
     * the large size, and slides it so its left edge follows its left neighbours. big is the index
     * of the item that was large before. When big is less than index, that item shrinks to
     * stepSize on this item's left, so this item slides left by largeSize - stepSize, 80 at 750
     * pixels. Otherwise every left neighbour stays at stepSize and the translation starts and ends
     * at the same place.
     */
    public static Animation smallToMax(int index, int big)
    {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);

        // Both scales use smallSize as the reference because the item's unscaled width is
        // smallSize. Every pivot here is the left-bottom corner, which keeps the left edge fixed,
        // so the translation alone sets the horizontal position.
        float startScale = stepSize / smallSize;
        float endScale = largeSize / smallSize;
        // offsetN is minus the resting x of item N (N times smallSize), so that a translation
        // equals the target x minus the rest x.
        float offset1 = -smallSize;
        float offset2;
        float startStep;
        float endStep;

        switch (index)
        {
            // Item 0 has nothing on its left, so it only scales around its left-bottom corner and
            // never moves.
            case 0:
                ScaleAnimation scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                scale.setFillAfter(true);
                scale.setDuration(200);
                animationSet.addAnimation(scale);
                break;
            case 1:
                if (big < 1)
                {
                    scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scale.setFillAfter(true);
                    scale.setDuration(200);
                    animationSet.addAnimation(scale);

                    // From largeSize - smallSize to stepSize - smallSize, which is 64 to -16 at
                    // 750 pixels, as neighbour 0 goes from large to squeezed.
                    TranslateAnimation translate1 = new TranslateAnimation(largeSize + offset1, stepSize + offset1, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scale.setFillAfter(true);
                    scale.setDuration(200);
                    animationSet.addAnimation(scale);

                    // Neighbour 0 is already squeezed, so start and end are both stepSize -
                    // smallSize (-16 at 750 pixels). The translation only holds the item in place
                    // while it scales.
                    TranslateAnimation translate1 = new TranslateAnimation(stepSize + offset1, stepSize + offset1, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            case 2:
                offset2 = -smallSize * 2;
                if (big < 2){
                    scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scale.setFillAfter(true);
                    scale.setDuration(200);
                    animationSet.addAnimation(scale);

                    // Left neighbours sum to stepSize + largeSize before and to 2 * stepSize
                    // after. At 750 pixels, once 168 (two resting widths) is subtracted, that is
                    // 48 moving to -32.
                    startStep = stepSize + largeSize + offset2;
                    endStep = stepSize * 2 + offset2;
                    TranslateAnimation translate2 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate2.setFillAfter(true);
                    translate2.setDuration(200);
                    animationSet.addAnimation(translate2);

                }else {
                    scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scale.setFillAfter(true);
                    scale.setDuration(200);
                    animationSet.addAnimation(scale);

                    // Both left neighbours are already squeezed, so the item stays at 2 *
                    // (stepSize - smallSize), -32 at 750 pixels.
                    startStep = (stepSize + offset1) * 2;
                    endStep = (stepSize + offset1) * 2;
                    TranslateAnimation translate2 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate2.setFillAfter(true);
                    translate2.setDuration(200);
                    animationSet.addAnimation(translate2);
                }
                break;
            case 3:
                offset2 = -smallSize * 3;
                if (big < 3){
                    ScaleAnimation scale2 = new ScaleAnimation(startScale, endScale, startScale, endScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scale2.setFillAfter(true);
                    scale2.setDuration(200);
                    animationSet.addAnimation(scale2);

                    // Two squeezed neighbours plus the shrinking large one: at 750 pixels 136 +
                    // 148 - 252 = 32, moving to 204 - 252 = -48.
                    startStep = (stepSize * 2) + largeSize + offset2;
                    endStep = (stepSize * 3) + offset2;
                    TranslateAnimation translate2 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate2.setFillAfter(true);
                    translate2.setDuration(200);
                    animationSet.addAnimation(translate2);

                }else {
                    ScaleAnimation scale2 = new ScaleAnimation(startScale, endScale, startScale, endScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scale2.setFillAfter(true);
                    scale2.setDuration(200);
                    animationSet.addAnimation(scale2);

                    // Three squeezed left neighbours throughout: 3 * (68 - 84) = -48 at 750
                    // pixels.
                    startStep = (stepSize + offset1) * 3;
                    endStep = (stepSize + offset1) * 3;

                    TranslateAnimation translate2 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate2.setFillAfter(true);
                    translate2.setDuration(200);
                    animationSet.addAnimation(translate2);
                }

                break;
            // The last item does not look at big. It always starts as if a large item were among
            // its four left neighbours, moving from 3 * stepSize + largeSize - 4 * smallSize to 4
            // * (stepSize - smallSize), which is 16 to -64 at 750 pixels.
            case 4:
                offset2 = -smallSize * 4;
                scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                scale.setFillAfter(true);
                scale.setDuration(200);
                animationSet.addAnimation(scale);

                startStep = stepSize * 3 + largeSize + offset2;
                endStep = (stepSize + offset1) * 4;

                TranslateAnimation translate1 = new TranslateAnimation(startStep, endStep, 0, 0);
                translate1.setFillAfter(true);
                translate1.setDuration(200);
                animationSet.addAnimation(translate1);
                break;
            default:
                break;
        }

        if (Logger.isDebugEnabled()){
            Logger.log("feed_PraiseAnimationBuilder", 2, "getSmall2Max index:" + index + " mLasMaxIndex:" + big);
        }

        return animationSet;
    }

    /**
     * Mirror of smallToMax: shrinks item index from the large size back to the squeezed size
     * around its left-bottom corner. cur is the index of the item that becomes large. When cur is
     * less than index the wider item is on this item's left, so this item slides right by
     * largeSize - stepSize (80 at 750 pixels). Otherwise it holds its squeezed-row position.
     */
    public static Animation maxToSmall(int index, int cur){
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        float startScale = stepSize / smallSize;
        float endScale = largeSize / smallSize;
        float offset1 = -smallSize;
        float offset2;
        float offset3;
        float offset4;
        float startStep;
        float endStep;
        switch (index){
            case 0:
                ScaleAnimation zoom = new ScaleAnimation(endScale, startScale, endScale, startScale,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                zoom.setFillAfter(true);
                zoom.setDuration(200);
                animationSet.addAnimation(zoom);
                break;
            case 1:
                if(cur < 1){
                    ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    // From stepSize - smallSize to largeSize - smallSize, -16 to 64 at 750 pixels,
                    // the reverse of the matching smallToMax case.
                    TranslateAnimation translate1 = new TranslateAnimation(stepSize + offset1, largeSize + offset1, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    TranslateAnimation translate1 = new TranslateAnimation(stepSize + offset1, stepSize + offset1, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            case 2:
                if(cur < 2){
                    ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset2 = -smallSize * 2;
                    // Two squeezed left widths minus two resting widths, -32 at 750 pixels, moving
                    // to largeSize + stepSize - 2 * smallSize, which is 48.
                    startStep = stepSize * 2 + offset2;
                    endStep = largeSize + stepSize + offset2;
                    TranslateAnimation translate1 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset2 = -smallSize * 2;
                    startStep = stepSize * 2 + offset2;
                    endStep = stepSize * 2 + offset2;

                    TranslateAnimation translate1 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            case 3:
                if(cur < 3){
                    ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset3 = -smallSize * 3;
                    // (stepSize + offset1) * 3 equals 3 * stepSize - 3 * smallSize, -48 at 750
                    // pixels. The end, 2 * stepSize + largeSize - 3 * smallSize, is 32.
                    startStep = (stepSize + offset1) * 3;
                    endStep = largeSize + (stepSize * 2) + offset3;
                    TranslateAnimation translate1 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    // Here offset3 holds the whole position rather than a resting offset. Start
                    // equals end, so only the scale changes.
                    offset3 = (stepSize + offset1) * 3;
                    startStep = offset3;
                    endStep = offset3;
                    TranslateAnimation translate1 = new TranslateAnimation(startStep, endStep, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            // As in smallToMax, the last item ignores cur. It always slides from four squeezed
            // neighbours (-64 at 750 pixels) to a row with one large neighbour (16).
            case 4:
                ScaleAnimation zoom1 = new ScaleAnimation(endScale, startScale, endScale, startScale,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                zoom1.setFillAfter(true);
                zoom1.setDuration(200);
                animationSet.addAnimation(zoom1);

                offset4 = -smallSize * 4;
                startStep = (stepSize * 4) + offset4;
                endStep = largeSize + stepSize * 3 + offset4;
                TranslateAnimation translate1 = new TranslateAnimation(startStep, endStep, 0, 0);
                translate1.setFillAfter(true);
                translate1.setDuration(200);
                animationSet.addAnimation(translate1);

                break;
            default:
                break;
        }

        if (Logger.isDebugEnabled()){
            Logger.log("feed_PraiseAnimationBuilder", 2, "getMax2Small index:" + index + " mCurrentIndex:" + cur);
        }

        return animationSet;
    }

    /**
     * Shrinks item index from its resting size (scale 1) to the squeezed size. Every translation
     * starts at 0 because the item begins at its resting place. When cur, the large item, is less
     * than index, the end position includes largeSize for that neighbour. Otherwise it is the
     * squeezed-row position.
     */
    public static Animation normalToSmall(int index, int cur){
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);

        float startScale = stepSize / smallSize;
        float offset1 = -smallSize;
        float offset2;
        float offset3;

        switch (index)
        {
            case 0:
                ScaleAnimation zoom = new ScaleAnimation(1, startScale, 1, startScale,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                zoom.setFillAfter(true);
                zoom.setDuration(200);
                animationSet.addAnimation(zoom);
                break;
            case 1:
                if(cur < 1){
                    ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 0,  Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset1 = -smallSize;
                    // Neighbour 0 is large: the item ends at largeSize - smallSize, 64 at 750
                    // pixels.
                    TranslateAnimation translate1 = new TranslateAnimation(0, largeSize + offset1, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    // Neighbour 0 is squeezed: the item ends at stepSize - smallSize, -16 at 750
                    // pixels.
                    TranslateAnimation translate1 = new TranslateAnimation(0, stepSize + offset1, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            case 2:
                if(cur < 2){
                    ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset2 = -smallSize * 2;
                    // One large and one squeezed left neighbour: 148 + 68 - 168 = 48 at 750
                    // pixels.
                    TranslateAnimation translate1 = new TranslateAnimation(0, largeSize + stepSize + offset2, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset1 = -smallSize;
                    // Two squeezed left neighbours: 2 * (68 - 84) = -32 at 750 pixels.
                    TranslateAnimation translate1 = new TranslateAnimation(0, (stepSize + offset1) * 2, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            case 3:
                if(cur < 3){
                    ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    offset3 = -smallSize * 3;
                    // One large and two squeezed left neighbours: 148 + 136 - 252 = 32 at 750
                    // pixels.
                    TranslateAnimation translate1 = new TranslateAnimation(0, (largeSize + stepSize + stepSize) + offset3, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }else{
                    ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    zoom1.setFillAfter(true);
                    zoom1.setDuration(200);
                    animationSet.addAnimation(zoom1);

                    // Three squeezed left neighbours: 3 * (68 - 84) = -48 at 750 pixels.
                    TranslateAnimation translate1 = new TranslateAnimation(0, (stepSize + offset1) * 3, 0, 0);
                    translate1.setFillAfter(true);
                    translate1.setDuration(200);
                    animationSet.addAnimation(translate1);
                }
                break;
            case 4:
                // Unlike the other cases, the horizontal pivot is the right edge (1) and no
                // translation is added. Whatever cur is, the last item keeps its right edge fixed
                // while it shrinks.
                ScaleAnimation zoom1 = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                zoom1.setFillAfter(true);
                zoom1.setDuration(200);
                animationSet.addAnimation(zoom1);

                break;
            default:
                break;
        }

        if (Logger.isDebugEnabled()){
            Logger.log("feed_PraiseAnimationBuilder", 2, "getNormal2Small index:" + index +" currentMaxIndex:" +cur);
        }
        return animationSet;
    }

    /**
     * Squashes only the height, to about 0.886 of itself, over 200 ms, and keeps the width. The
     * literal 1 in the pivot-type slot is the value of Animation.RELATIVE_TO_SELF, so the pivot is
     * the centre of the bottom edge. It returns a bare ScaleAnimation rather than a set, and it
     * keeps its end state.
     */
    public static Animation shrinkAnimation(){
        ScaleAnimation zoom = new ScaleAnimation(1, 1, 1, 0.885714285714f, 1, 0.5f,  Animation.RELATIVE_TO_SELF, 1);
        zoom.setFillAfter(true);
        zoom.setDuration(200);
        return zoom;
    }
}
