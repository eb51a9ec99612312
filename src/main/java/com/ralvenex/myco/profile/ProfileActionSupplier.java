/*
 * Exposes one field of a ProfileAction as a Supplier: index 0 yields the action code, and any
 * other index yields its value, which may be null.
 */
package com.ralvenex.myco.profile;

import java.util.function.Supplier;

public final class ProfileActionSupplier implements Supplier {
    public final int index;
    public final ProfileAction action;

    public ProfileActionSupplier(ProfileAction action, int index) {
        this.index = index;
        this.action = action;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 0:
                return action.type;
            default:
                return action.value;
        }
    }
}
