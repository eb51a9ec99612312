/*
 * Stateless static helpers over configuration bundles and restriction entries. bundlesEqual and
 * valuesEqual recurse into each other to compare nested bundles and arrays by content. renameKeys
 * and the default branch of toManifestTypes store values through putValue, so both accept only its
 * types. toManifestTypes rebuilds a bundle that holds just the declared keys. toParameterList and
 * applyBundleToRestrictions run each restriction through a RestrictionMapper built on the bundle,
 * and toParameterList then turns each surviving entry into its own one-key bundle, with choices
 * put back as plain strings.
 */
package util;

import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.ralvenex.myco.appconfiguration.RestrictionEntryArrayFactory;
import com.ralvenex.myco.appconfiguration.RestrictionMapper;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.remoteconfig.AppLog;

/**
 * Bundle toolkit of the configuration engine: comparing, renaming and typing the parameter bundles
 * of a configuration suite, and turning them into restriction entries.
 */
public final class BundleUtils {

    /** Deep comparison of two bundles, nested bundles and arrays included; null equals only null. */
    public static boolean bundlesEqual(Bundle first, Bundle second) {
        // The same reference, including both null, is equal without looking inside.
        if (first == second) {
            return true;
        }
        // Comparing key sets first means a key present on one side only fails here, so the loop
        // below can read both bundles by the same key; a key mapped to null on both sides then
        // compares equal through deepEquals.
        if (first == null || second == null || !first.keySet().equals(second.keySet())) {
            return false;
        }
        for (String key : first.keySet()) {
            if (!valuesEqual(first.get(key), second.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mutual recursion with bundlesEqual: bundles go back there, object arrays are walked element
     * by element, and everything else falls to Objects.deepEquals, which compares primitive arrays
     * and strings by content.
     */
    public static boolean valuesEqual(Object first, Object second) {
        if (first instanceof Bundle && second instanceof Bundle) {
            return bundlesEqual((Bundle) first, (Bundle) second);
        }
        // Parcelable arrays of bundles land here, so each element bundle is compared by content
        // rather than by Bundle.equals as deepEquals would do. Arrays of different lengths differ
        // at once, e.g. two accounts against one.
        if (first instanceof Object[] && second instanceof Object[]) {
            final Object[] firstArray = (Object[]) first;
            final Object[] secondArray = (Object[]) second;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            for (int i = 0; i < firstArray.length; i++) {
                if (!valuesEqual(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        }
        return Objects.deepEquals(first, second);
    }

    /** Moves the value of each old key in the map to its new key. */
    public static void renameKeys(Bundle bundle, Map<String, String> renames) {
        // Renames run in the map's iteration order, so a chain such as a to b and b to c carries
        // a's value to c only if a is handled first; an existing value under the new key is
        // overwritten.
        for (Map.Entry<String, String> rename : renames.entrySet()) {
            if (bundle.containsKey(rename.getKey())) {
                final Object value = bundle.get(rename.getKey());
                // Removing before putting keeps the value when a rename maps a key to itself;
                // putting first and then removing would lose it.
                bundle.remove(rename.getKey());
                putValue(bundle, rename.getValue(), value);
            }
        }
    }

    /**
     * Converts each key that the manifest restrictions declare to its declared type, recursing
     * into bundles and bundle arrays. Keys that are not declared are left out.
     */
    public static Bundle toManifestTypes(Bundle bundle, List<RestrictionEntry> restrictions) {
        // A fresh bundle receives only keys that are both declared and present, so the input
        // bundle is left untouched.
        final Bundle typed = new Bundle();
        for (RestrictionEntry entry : restrictions) {
            final String key = entry.getKey();
            if (!bundle.containsKey(key)) {
                continue;
            }
            final Object value = bundle.get(key);
            try {
                switch (entry.getType()) {
                    case RestrictionEntry.TYPE_BOOLEAN:
                        // An Integer counts as true when non-zero; anything else goes through
                        // parseBoolean, which accepts true in any letter case, so "TRUE" gives
                        // true and "yes" or null gives false.
                        typed.putBoolean(key, value instanceof Integer ? (Integer) value != 0
                              : Boolean.parseBoolean(String.valueOf(value)));
                        break;
                    case RestrictionEntry.TYPE_CHOICE:
                    case RestrictionEntry.TYPE_STRING:
                        // A null value stays null; other values are stringified, e.g. the Integer
                        // 8080 becomes "8080".
                        typed.putString(key, value == null ? null : String.valueOf(value));
                        break;
                    case RestrictionEntry.TYPE_INTEGER:
                        // Booleans map to 1 or 0; other values are parsed from their string form,
                        // so "8080" gives 8080, while "12a" or null throws NumberFormatException
                        // and the catch below drops the key.
                        typed.putInt(key, value instanceof Boolean ? ((Boolean) value ? 1 : 0)
                              : Integer.parseInt(String.valueOf(value)));
                        break;
                    case RestrictionEntry.TYPE_MULTI_SELECT:
                        // A lone string becomes a one-element array, e.g. "mon" gives {"mon"};
                        // anything other than a String array fails the cast.
                        typed.putStringArray(key, value instanceof String ? new String[]{(String) value}
                              : (String[]) value);
                        break;
                    case RestrictionEntry.TYPE_BUNDLE:
                        // Recurses with the entry's child restrictions, so nested keys are typed
                        // and filtered the same way; a non-bundle value fails the cast.
                        typed.putBundle(key, toManifestTypes((Bundle) value, children(entry)));
                        break;
                    case RestrictionEntry.TYPE_BUNDLE_ARRAY:
                        final RestrictionEntry[] template = entry.getRestrictions();
                        // All elements of a bundle array share one layout, taken from the children
                        // of the template's first child entry; with no template, each element
                        // comes out as an empty bundle.
                        final List<RestrictionEntry> fields = template == null || template.length == 0
                              ? Collections.emptyList() : children(template[0]);
                        final Parcelable[] elements = (Parcelable[]) value;
                        final Bundle[] typedElements = new Bundle[elements.length];
                        for (int i = 0; i < elements.length; i++) {
                            // A non-bundle element fails the cast, and a null one fails once
                            // fields are declared; either case drops the whole key, not just that
                            // element.
                            typedElements[i] = toManifestTypes((Bundle) elements[i], fields);
                        }
                        typed.putParcelableArray(key, typedElements);
                        break;
                    default:
                        putValue(typed, key, value);
                        break;
                }
            } catch (NumberFormatException | ClassCastException | NullPointerException e) {
                // A value that cannot be converted is logged and its key is left out of the typed
                // bundle, while the remaining keys carry on.
                AppLog.warn("Value of parameter %s does not fit its manifest type: %s", key, e.getMessage());
            }
        }
        return typed;
    }

    /**
     * An entry without children yields an empty list instead of null, so callers can loop over the
     * result directly.
     */
    public static List<RestrictionEntry> children(RestrictionEntry entry) {
        final RestrictionEntry[] children = entry.getRestrictions();
        return children == null ? Collections.emptyList() : Arrays.asList(children);
    }

    /**
     * Fills each manifest restriction from the bundle and turns each into a bundle of its own.
     * Restrictions that the bundle does not hold are left out.
     */
    public static ArrayList<Bundle> toParameterList(Bundle bundle, List<RestrictionEntry> restrictions,
          Context context) {
        final ArrayList<Bundle> parameters = new ArrayList<>();
        // One mapper built over the whole bundle serves each restriction in turn; a null from it
        // drops that restriction.
        final RestrictionMapper mapper = new RestrictionMapper(bundle, 0, context);
        for (RestrictionEntry restriction : restrictions) {
            final RestrictionEntry filled = (RestrictionEntry) mapper.apply(restriction);
            if (filled != null) {
                final List<RestrictionEntry> single = Collections.singletonList(filled);
                // Converting a single-element list makes each filled restriction its own bundle,
                // so three filled restrictions give a list of three one-key bundles.
                parameters.add(putSelectedChoices(RestrictionsManager.convertRestrictionsToBundle(single), single));
            }
        }
        return parameters;
    }

    /**
     * Puts each choice, at every level, as its selected string: convertRestrictionsToBundle puts a
     * choice as its selected strings of a multi-select, which a filled choice leaves null.
     */
    private static Bundle putSelectedChoices(Bundle bundle, List<RestrictionEntry> entries) {
        for (RestrictionEntry entry : entries) {
            final String key = entry.getKey();
            if (entry.getType() == RestrictionEntry.TYPE_CHOICE) {
                bundle.putString(key, entry.getSelectedString());
            } else if (entry.getType() == RestrictionEntry.TYPE_BUNDLE) {
                // Recurses into the nested bundle with the entry's child restrictions, so choices
                // at any depth get their selected string.
                putSelectedChoices(bundle.getBundle(key), children(entry));
            } else if (entry.getType() == RestrictionEntry.TYPE_BUNDLE_ARRAY) {
                final Parcelable[] elements = bundle.getParcelableArray(key);
                for (int i = 0; i < elements.length; i++) {
                    // Element i is paired with the i-th child of the filled array entry, so the
                    // filled entry must hold one child per element.
                    putSelectedChoices((Bundle) elements[i], children(entry.getRestrictions()[i]));
                }
            }
        }
        return bundle;
    }

    /** Fills the child restrictions from the bundle; children it does not hold are left out. */
    public static RestrictionEntry[] applyBundleToRestrictions(Bundle bundle, RestrictionEntry[] restrictions,
          Context context) {
        // A null restriction array passes through as null rather than as an empty array.
        if (restrictions == null) {
            return null;
        }
        // toArray calls the factory with the count of entries left after nulls are filtered out;
        // the cast requires the factory to build a RestrictionEntry array.
        return (RestrictionEntry[]) Arrays.stream(restrictions)
              .map(new RestrictionMapper(bundle, 0, context))
              .filter(Objects::nonNull)
              .toArray(new RestrictionEntryArrayFactory(0));
    }

    /** Puts a value of any of the types that a configuration bundle holds. */
    public static void putValue(Bundle bundle, String key, Object value) {
        // Null is stored as a null string, so the key exists with no value; the instanceof chain
        // picks the put method, e.g. the Integer 5 uses putInt.
        if (value == null || value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Bundle) {
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable[]) {
            bundle.putParcelableArray(key, (Parcelable[]) value);
        } else {
            // Any other type, such as a Long or a float, is refused here.
            throw new IllegalArgumentException("Unsupported type " + value.getClass());
        }
    }

    /**
     * A null closeable is ignored and an IOException from close is swallowed; runtime exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that does not close
        }
    }
}
