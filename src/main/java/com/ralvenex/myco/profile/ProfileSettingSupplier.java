/*
 * Exposes one field of a ProfileSetting as a Supplier for ValueFormatter: index 0 yields the key,
 * and any other index yields the integer value, which may be null.
 */
package com.ralvenex.myco.profile;

import java.util.function.Supplier;

public final class ProfileSettingSupplier implements Supplier {
    public final ProfileSetting setting;
    public final int index;

    public ProfileSettingSupplier(ProfileSetting setting, int index) {
        this.index = index;
        this.setting = setting;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 0:
                return setting.key;
            default:
                return setting.value;
        }
    }
}
