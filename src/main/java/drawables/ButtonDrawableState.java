package drawables;

/** The button drawable state that {@link com.google.android.material.checkbox.a_2} holds; it has no members of its own. */
public final class ButtonDrawableState {
}
