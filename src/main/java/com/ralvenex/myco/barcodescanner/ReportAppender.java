/*
 * Writes one report entry per accept call into a StringBuilder the caller keeps appending to, in
 * the format of the mode fixed at construction: mode 0 casts the item to a String label and starts
 * an indented line ending in ": " for the caller's value, mode 1 writes a ProfileSetting and any
 * other mode a ProfileAction, each on its own indented line. An item of the wrong type for the
 * mode fails its cast.
 */
package com.ralvenex.myco.barcodescanner;

import com.ralvenex.myco.profile.ProfileAction;
import com.ralvenex.myco.profile.ProfileSetting;

import java.util.function.Consumer;

/**
 * Appends a label, a profile setting or a profile action to a report being built,
 * depending on the mode it was created with.
 */
public final class ReportAppender  implements Consumer {
    public final int mode;
    public final StringBuilder result;

    public ReportAppender(StringBuilder result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public void accept(Object item) {
        switch (mode) {
            case 0: {
                String label = (String) item;
                result.append("\n  ").append(label).append(": ");
                return;
            }
            case 1: {
                ProfileSetting setting = (ProfileSetting) item;
                result.append("  ").append(setting).append("\n");
                return;
            }
            case 2: {
                ProfileAction action = (ProfileAction) item;
                result.append("  ").append(action).append("\n");
                return;
            }
            default: {
                ProfileAction action = (ProfileAction) item;
                result.append("  ").append(action).append("\n");
                return;
            }
        }
    }
}
