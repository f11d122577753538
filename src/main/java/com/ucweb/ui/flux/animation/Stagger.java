/*
 * Holds a template transition and the offset each AnimatorSet.setValues copy gets.
 */
package com.ucweb.ui.flux.animation;

public abstract class Stagger {

    Transition target;

    public abstract int getOffset();
}
