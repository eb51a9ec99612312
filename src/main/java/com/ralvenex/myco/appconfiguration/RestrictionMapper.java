/*
 * Maps one stream item at a time, chosen by mode. Mode 0 fills a RestrictionEntry from the value
 * stored under its key in a Bundle. For a bundle array, it casts each parcelable to Bundle and
 * maps it through a mode 1 instance. Mode 1 copies a template entry through a Parcel and fills the
 * copy's children from one Bundle. Any other mode turns an app state into a LogEvent under a
 * prefixed key and checks its lengths and severity. The primary and secondary fields hold each
 * mode's collaborators: bundle and context, template and context, or service and prefix.
 */
package com.ralvenex.myco.appconfiguration;

import android.content.Context;
import android.content.RestrictionEntry;
import android.os.Bundle;
import android.os.Parcel;

import com.ralvenex.myco.application.state.AscomAppState;
import com.ralvenex.myco.oemconfig.AppStatesProxyService;

import java.util.Arrays;
import java.util.function.Function;

import util.BundleUtils;
import app.remoteconfig.AppLog;
import builders.LogEventBuilder;
import appstate.LogEvent;

public final class RestrictionMapper implements Function {

    public final int mode;

    public final Object primary;

    public final Object secondary;

    public RestrictionMapper(Object primary, int mode, Object secondary) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                Bundle bundle = (Bundle) this.primary;
                Context context = (Context) this.secondary;
                RestrictionEntry restrictionEntry = (RestrictionEntry) obj;
                String key = restrictionEntry.getKey();
                RestrictionEntry[] entries = null;
                // A null bundle or a missing key makes the result null rather than the untouched
                // entry, so a caller mapping a list of entries must expect null elements.
                if (bundle != null && bundle.containsKey(key)) {
                    int type = restrictionEntry.getType();
                    // TYPE_NULL entries are returned unchanged, with no value applied.
                    if (type != RestrictionEntry.TYPE_NULL) {
                        if (type != RestrictionEntry.TYPE_BOOLEAN) {
                            if (type == RestrictionEntry.TYPE_CHOICE) {
                                String string = bundle.getString(key);
                                // a value equal to this resource string leaves the selection unset
                                String selectedMarker = context.getString(2131755222);
                                if (!selectedMarker.equals(string)) {
                                    restrictionEntry.setSelectedString(string);
                                }
                            } else if (type == RestrictionEntry.TYPE_MULTI_SELECT) {
                                restrictionEntry.setAllSelectedStrings(bundle.getStringArray(key));
                            } else if (type == RestrictionEntry.TYPE_INTEGER) {
                                // Bundle.getInt falls back to 0 when the key holds no int.
                                restrictionEntry.setIntValue(bundle.getInt(key));
                            } else if (type == RestrictionEntry.TYPE_STRING) {
                                restrictionEntry.setSelectedString(bundle.getString(key));
                            } else if (type == RestrictionEntry.TYPE_BUNDLE) {
                                Bundle childBundle = bundle.getBundle(key);
                                RestrictionEntry[] restrictions = restrictionEntry.getRestrictions();
                                // Nested entries are filled only when both the template's children
                                // and the child bundle exist; otherwise the entry keeps its
                                // current children.
                                if (restrictions != null && childBundle != null) {
                                    restrictionEntry.setRestrictions(BundleUtils.applyBundleToRestrictions(childBundle, restrictions, context));
                                }
                            } else if (type != RestrictionEntry.TYPE_BUNDLE_ARRAY) {
                                // Unknown types are logged and the entry is returned unchanged.
                                AppLog.verbose("Unknown restriction type %s for key %s", type, key);
                            } else {
                                try {
                                    // The first child restriction is the template for every array
                                    // element. A null or empty child list throws here, and the
                                    // catch below handles it.
                                    RestrictionEntry template = restrictionEntry.getRestrictions()[0];
                                    // Example: a parcelable array of three Bundles yields three
                                    // filled copies of the template. A null array throws
                                    // NullPointerException, and any element that is not a Bundle
                                    // throws ClassCastException.
                                    entries = (RestrictionEntry[]) Arrays.stream(bundle.getParcelableArray(key)).map(new ParcelableCaster(Bundle.class, 0)).map(new RestrictionMapper(template, 1, context)).toArray(new RestrictionEntryArrayFactory(1));
                                } catch (NullPointerException | ClassCastException | ArrayIndexOutOfBoundsException e) {
                                    // On any of these failures, entries is still null, so the
                                    // children are set to null below.
                                    AppLog.warn("Couldn't set value of bundle-array, key: %s. Error: %s", key, e.getMessage());
                                }
                                // This runs after both success and failure, so the old children
                                // are always replaced.
                                restrictionEntry.setRestrictions(entries);
                            }
                        } else {
                            restrictionEntry.setSelectedState(bundle.getBoolean(key));
                        }
                    }
                } else {
                    restrictionEntry = null;
                }
                return restrictionEntry;
            case 1:
                // Mode 1 is used once per Bundle in a bundle array, with the same template and
                // context for every element.
                RestrictionEntry template = (RestrictionEntry) this.primary;
                Context entryContext = (Context) this.secondary;
                Bundle values = (Bundle) obj;
                // copy the template entry through a parcel before filling it
                Parcel parcel = Parcel.obtain();
                // Writing the template and then reading it back produces a separate entry, so
                // filling one element does not reuse the shared template instance.
                template.writeToParcel(parcel, 0);
                // Rewinding to the start lets the constructor read what was just written; without
                // it, reading would begin past the data.
                parcel.setDataPosition(0);
                RestrictionEntry copy = new RestrictionEntry(parcel);
                // The parcel is recycled only after the constructor has finished reading from it.
                parcel.recycle();
                // The copy's own children are filled from the element's Bundle and set back on the
                // copy.
                copy.setRestrictions(BundleUtils.applyBundleToRestrictions(values, copy.getRestrictions(), entryContext));
                return copy;
            default:
                AppStatesProxyService appStatesProxyService = (AppStatesProxyService) this.primary;
                String prefix = (String) this.secondary;
                AscomAppState ascomAppState = (AscomAppState) obj;
                appStatesProxyService.getClass();
                LogEventBuilder logEventBuilder = new LogEventBuilder(4);
                logEventBuilder.severity = 1;
                // The event key joins the prefix and the state key with a colon. For example,
                // prefix "svc" and key "wifi" give "svc:wifi".
                String eventKey = prefix + ":" + ascomAppState.key;
                if (eventKey == null) {
                    throw new NullPointerException("Null key");
                }
                logEventBuilder.key = eventKey;
                // App state severity 1 maps to event severity 2, and any other value maps to 1.
                // For example, state severity 0 gives 1.
                logEventBuilder.severity = ascomAppState.severity != 1 ? 1 : 2;
                logEventBuilder.data = ascomAppState.data;
                logEventBuilder.message = ascomAppState.message;
                String missing = ((String) logEventBuilder.key) == null ? " key" : "";
                if (missing.isEmpty()) {
                    String builtKey = (String) logEventBuilder.key;
                    int severity = ((Integer) logEventBuilder.severity).intValue();
                    String message = (String) logEventBuilder.message;
                    String data = (String) logEventBuilder.data;
                    LogEvent logEvent = new LogEvent(builtKey, severity, message, data);
                    // The LogEvent is built first and then validated. The key may be up to 100
                    // characters, and message and data up to 1000 each; message and data may be
                    // null. Any breach throws, and the event is discarded.
                    if (builtKey.length() > 100) {
                        throw new IllegalStateException("Key length can be at most 100");
                    }
                    if (message != null && message.length() > 1000) {
                        throw new IllegalStateException("Message length can be at most 1000");
                    }
                    if (data != null && data.length() > 1000) {
                        throw new IllegalStateException("Data length can be at most 1000");
                    }
                    if (severity != 2 && severity != 1) {
                        throw new IllegalStateException("Severity must be SEVERITY_ERROR or SEVERITY_INFO");
                    }
                    return logEvent;
                }
                throw new IllegalStateException("Missing required properties:".concat(missing));
        }
    }
}
