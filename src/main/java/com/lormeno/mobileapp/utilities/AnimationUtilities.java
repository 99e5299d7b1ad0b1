/*
 * Helpers that show, hide and swap views with 500 ms alpha fades, build an empty animation that
 * suppresses one fragment transition, and play view animations loaded from resources. The public
 * static flag sDisableFragmentAnimations can be set by other code and is cleared when the empty
 * animation ends.
 */
package com.lormeno.mobileapp.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class AnimationUtilities {

    public static final int ANIMATION_DURATION = 500;

    public static boolean sDisableFragmentAnimations = false;

    private AnimationUtilities() {
    }

    public static void fadeIn(final View view) {
        if (view != null) {
            final float toAlpha = 1.0f;
            // Starting from alpha 0 before making the view visible avoids a flash of the fully
            // opaque view. It also resets the alpha 0 left behind by fadeOut.
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
            // Clearing the listener drops one left by an earlier fadeOut on the same view.
            // Otherwise its onAnimationEnd would set the view GONE after it fades in.
            view.animate().alpha(toAlpha).setDuration(ANIMATION_DURATION).setListener(null);
        }
    }

    public static void fadeOut(final View view) {
        if (view != null) {
            final float toAlpha = 0.0f;
            view.animate().alpha(toAlpha).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view keeps its layout space during the fade and gives it up only when
                    // the fade ends.
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    public static void crossFade(final View viewFadeIn, final View viewFadeOut) {
        // If either view is null, neither view is animated.
        if (viewFadeIn != null && viewFadeOut != null) {
            fadeIn(viewFadeIn);
            fadeOut(viewFadeOut);
        }
    }

    public static Animation disableTransitionAnimation() {
        // The default transformation changes nothing, so the animation draws no visible effect.
        final Animation anim = new Animation() { };
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                // A duration of 0 makes the transition end at once.
                anim.setDuration(0);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Resetting the flag limits its effect to a single transition.
                sDisableFragmentAnimations = false;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });

        return anim;
    }

    // starts the given enter animation on the view
    public static void startViewEnterAnimation(final Context context, final View view, final int enterAnimationResId) {
        // Unlike the fade helpers, this does not check the view for null.
        view.startAnimation(AnimationUtils.loadAnimation(context, enterAnimationResId));
    }

    // starts the given exit animation on the view
    public static void startViewExitAnimation(final Context context, final int exitAnimationResId, final View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, exitAnimationResId));
    }

}
