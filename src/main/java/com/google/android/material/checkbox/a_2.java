/*
 * Holds an assignable ButtonDrawableState and a final value fixed at construction.
 */
package com.google.android.material.checkbox;

import drawables.ButtonDrawableState;

public final class a_2
{
    public ButtonDrawableState     a;

    public final c_2   b;

    public a_2(c_2 stateDelegate)
    {
        b = stateDelegate;
    }
}
