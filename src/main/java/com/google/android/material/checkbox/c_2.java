package com.google.android.material.checkbox;

/** The state delegate that {@link a_2} holds; it has no members of its own. */
public final class c_2 {
}
