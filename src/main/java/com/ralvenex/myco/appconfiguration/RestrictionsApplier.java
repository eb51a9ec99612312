/*
 * Applies a configuration suite to this device: a bundle keyed by package name, plus the special
 * keys apn_settings and battery_parameters. applyCurrentRestrictions reads the restrictions
 * delivered to this app, and applyConfigFile parses an XML file through ConfigParser. Both hand
 * the suite to applyConfiguration together with the suite last saved in ConfigStore, so unchanged
 * parts can be skipped. Each package's values are renamed, converted to the types its manifest
 * declares and broadcast to that package, while APN entries go to ApnConfigurator and the battery
 * flag goes to system settings. The returned latch lets a caller wait until every top-level key
 * has been handled.
 */
package com.ralvenex.myco.appconfiguration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;

import com.ralvenex.myco.oemconfig.ConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import configlog.ConfigLogger;
import app.remoteconfig.AppLog;
import support.ValueHolder;
import util.BundleUtils;

/**
 * Work with application restrictions. There are three distinct modes of work for the applier:
 * <li>normally, when it completely handles the restriction suite,</li> <li>when handling packages
 * destined for a different system user, and</li> <li>when applying settings from a configuration
 * file.</li>
 */
public final class RestrictionsApplier {

    /**
     * True only when this app itself holds the permission; the result decides whether a non-system
     * user forwards the suite and whether broadcasts go to the SYSTEM user.
     */
    public static boolean hasCrossUserPermission(Context context) {
        return context.checkSelfPermission("android.permission.INTERACT_ACROSS_USERS")
              == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps old parameter names to new ones; it is filled once in the constructor and applied to
     * every package bundle before type conversion.
     */
    public final ArrayMap<String, String> renameMap = new ArrayMap<>();
    public final Context context;
    public final UserManager userManager;
    /**
     * May be null when the service is unavailable, in which case applyConfiguration and
     * applyCurrentRestrictions return null without applying anything.
     */
    public final RestrictionsManager restrictionsManager;


    public RestrictionsApplier(Context context) {
        this.context = context;
        this.userManager = context.getSystemService(UserManager.class);
        this.restrictionsManager = context.getSystemService(RestrictionsManager.class);

        String[] lines = context.getResources().getStringArray(
              R.array.parameter_rename_list);
        for (String line : lines) {
            // The limit of 2 splits only at the first colon, so "a:b:c" maps "a" to "b:c"; lines
            // without a colon are ignored, and a repeated old name keeps the value from the last
            // such line.
            String[] tokens = line.split(":", 2);
            if (tokens.length == 2) {
                renameMap.put(tokens[0], tokens[1]);
            }
        }
    }

    /**
     * Applies the given restriction suite, skipping packages whose parameters did not change
     * compared to the previously applied suite.
     *
     * @return a latch counted down for each handled key, or null if the suite was forwarded to the
     * SYSTEM user or the RestrictionsManager is unavailable
     */
    public CountDownLatch applyConfiguration(Bundle bundle,
          Bundle previousSuite) {
        AppLog.debug("Applying configuration suite");
        // A non-system user without the permission falls through and applies the suite itself; the
        // forwarding path returns null, so applyCurrentRestrictions saves nothing for this user.
        if (!userManager.isSystemUser() && hasCrossUserPermission(context)) {
            // In case of cross-user forward the configuration and handle it in SYSTEM user
            AppLog.debug("Forwarding configurations to SYSTEM user.");
            Intent intent = new Intent("com.ralvenex.myco.oemconfig.action.FORWARD_RESTRICTIONS_CHANGED");
            intent.setClass(context, ConfigService.class);
            intent.putExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_RESTRICTIONS", bundle);
            intent.putExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_ORIGIN", UserHandle.myUserId());
            context.startServiceAsUser(intent, UserHandle.SYSTEM);
            return null;
        } else if (restrictionsManager == null) {
            AppLog.warn("Couldn't get RestrictionsManager");
            return null;
        } else {
            final ConfigLogger logger = ConfigLogger.getInstance(context);
            // One count per top-level key, taken before the migration below; moveMigratedKey only
            // edits nested package bundles, so the key count stays the same, and each key must
            // count down exactly once, either directly or through its status callback.
            CountDownLatch statusLatch = new CountDownLatch(bundle.keySet()
                  .size());

            // Move keys migrated between the old packages and the dialer package
            moveMigratedKey(bundle, "com.ralvenex.myco.settings",
                  "answer_method");
            moveMigratedKey(bundle, "com.ralvenex.myco.phonesip",
                  "preferred_call_bearer");

            for (String key : bundle.keySet()) {
                switch (key) {
                    case "apn_settings":
                        // Parse APN configurations
                        Parcelable[] apnConfigurations = bundle.getParcelableArray(key);

                        // Compare with old applied settings and filter out unchanged configurations
                        if (previousSuite != null) {
                            // A null new array applies nothing, a missing old array or one of a
                            // different length triggers a full apply, and otherwise the entries
                            // are compared pairwise by index.
                            Parcelable[] oldApnConfigurations = previousSuite.getParcelableArray(
                                  key);
                            if (apnConfigurations == null) {
                                break;
                            } else if (oldApnConfigurations == null
                                  || oldApnConfigurations.length != apnConfigurations.length) {
                                ApnConfigurator.apply(context, apnConfigurations);
                                break;
                            }
                            // The break inside this loop leaves only the for loop, so apply runs
                            // at most once; for example, old [A,B] and new [A,C] apply once, at
                            // index 1.
                            for (int i = 0; i < oldApnConfigurations.length; i++) {
                                try {
                                    boolean retval = BundleUtils.bundlesEqual(
                                          (Bundle) oldApnConfigurations[i],
                                          (Bundle) apnConfigurations[i]);
                                    if (!retval) {
                                        ApnConfigurator.apply(context, apnConfigurations);
                                        break;
                                    }
                                } catch (ClassCastException e) {
                                    // An element that is not a Bundle cannot be compared, so the
                                    // whole new array is applied.
                                    AppLog.logException(e);
                                    ApnConfigurator.apply(context, apnConfigurations);
                                    break;
                                }
                            }
                        } else {
                            // With no previous suite there is nothing to compare, so the APN array
                            // is always applied.
                            ApnConfigurator.apply(context, apnConfigurations);
                        }
                        break;
                    case "battery_parameters":
                        // Check if old battery settings are the same as new ones
                        Bundle oldBatterySetting =
                              previousSuite == null ? null : previousSuite.getBundle("battery_parameters");
                        // Counts as changed when there is no previous battery bundle or the two
                        // differ; if both hold background_power_saving_enable=true, the system
                        // write is skipped entirely.
                        boolean changed =
                              !(oldBatterySetting != null && BundleUtils.bundlesEqual(oldBatterySetting,
                                    bundle.getBundle("battery_parameters")));
                        if (changed) {
                            BaseBundle batteryBundle = bundle.getBundle("battery_parameters");
                            if (batteryBundle == null) {
                                AppLog.warn("Received mistyped battery settings");
                                break;
                            }
                            // A flag missing from the new bundle counts as false, so leaving it
                            // out turns the feature off.
                            boolean intentValue =
                                  batteryBundle.getBoolean("background_power_saving_enable",
                                        false);
                            // Stays null when the setting has never been written, which forces the
                            // write below; any non-zero stored value reads as on.
                            Boolean oldValue = null;
                            try {
                                oldValue = Settings.System.getInt(context.getContentResolver(),
                                      "background_power_saving_enable") != 0;
                            } catch (Settings.SettingNotFoundException e) {
                                // do nothing
                            }
                            // Writes only on a real difference: a stored 0 with intentValue true
                            // writes 1, while a stored 1 with true writes nothing.
                            if (oldValue == null || oldValue != intentValue) {
                                AppLog.info("Turning mtk powersave " + (intentValue ? "on" : "off"));
                                Settings.System.putInt(context.getContentResolver(),
                                      "background_power_saving_enable",
                                      intentValue ? 1 : 0);
                            }
                        }
                        break;
                    default:
                        Bundle packageBundle =
                              bundle.getBundle(key); // Extract each packages specific restrictions
                        // A package key whose value is not a bundle cannot be applied, but it
                        // still counts down so the latch can reach zero.
                        if (packageBundle == null) {
                            AppLog.warn("Received miss typed config bundle with key: %s ", key);
                            statusLatch.countDown();
                            continue;
                        }

                        ValueHolder statusCallback =
                              new ValueHolder(key, logger, statusLatch);
                        List<RestrictionEntry> manifestRestrictions;
                        try {
                            // A package whose manifest restrictions cannot be read, whether as
                            // null or through one of the caught exceptions, is skipped with its
                            // count released.
                            manifestRestrictions = restrictionsManager.getManifestRestrictions(key);
                            if (manifestRestrictions == null) {
                                statusLatch.countDown();
                                continue;
                            }
                        } catch (NullPointerException | IllegalArgumentException e) {
                            AppLog.warn("Unable to retrieve manifest for package: %s", key);
                            statusLatch.countDown();
                            continue;
                        }

                        // Rename parameters specified in parameter_rename_list
                        BundleUtils.renameKeys(packageBundle, renameMap);
                        // Convert bundle recursively to manifest declared types
                        Bundle typedBundle = BundleUtils.toManifestTypes(packageBundle, manifestRestrictions);

                        // Read before the put below, so the comparison uses the stored suite; the
                        // suites saved later are this mutated bundle, so the stored entry is
                        // already in typed form and is compared with typedBundle like for like.
                        Bundle previousPackageParams =
                              previousSuite == null ? null : previousSuite.getBundle(key);

                        // Replace old package parameters (String -> bundle) with (String -> Object)
                        bundle.putBundle(key, typedBundle);

                        // Compare parameters with old ones and filter out unchanged packages
                        if (previousPackageParams != null &&
                              BundleUtils.bundlesEqual(previousPackageParams,
                                    typedBundle)) {
                            // An identical typed bundle leaves nothing to send, so the package is
                            // counted down here without a broadcast.
                            statusLatch.countDown();
                            AppLog.debug("No change in parameters for package: %s", key);
                            continue;
                        }

                        AppLog.debug("Forwarding updated parameters to %s ", key);

                        // Verify that all parameters from the received bundle are given in manifest,
                        // and vice versa
                        Set<String> expectedParameters = manifestRestrictions.stream()
                              .map(RestrictionEntry::getKey)
                              .filter(s -> !("apn_settings".equals(s)))
                              .collect(Collectors.toSet());

                        // Report missing parameters to logger
                        packageBundle.keySet()
                              .stream()
                              .filter(k -> !expectedParameters.contains(k))
                              .forEach(p -> AppLog.warn(
                                    "Found unexpected parameter \"%s\" when checking for missing parameters of package %s. Please add it to manifest.",
                                    p, key));
                        // These checks only log warnings and never stop the broadcast;
                        // packageBundle already holds the renamed keys, and apn_settings was left
                        // out of the expected set so a manifest entry for it is never reported
                        // missing.
                        expectedParameters.stream()
                              .filter(k -> !packageBundle.containsKey(k))
                              .forEach(p -> AppLog.warn(
                                    "Found parameter \"%s\" not included in package %s, but listed in manifest",
                                    p, key));

                        // Convert Bundle into parcelable ArrayList and forward to app
                        ArrayList<Bundle> bundleParameters =
                              BundleUtils.toParameterList(typedBundle,
                                    manifestRestrictions, context);
                        // The explicit component, a receiver class inside the target package,
                        // limits delivery to that package.
                        Intent intent = new Intent();
                        intent.setComponent(
                              ComponentName.createRelative(
                                    key, "com.ralvenex.myco.appconfiguration.RemoteConfigReceiver"));
                        intent.setAction("com.ralvenex.myco.appconfiguration.SET_PARAMETERS");

                        intent.putExtra("parameter_list", bundleParameters);
                        // The result bundle carries the status callback to the receiving app, and
                        // replies are handled on a Handler bound to the main looper.
                        intent.putExtra("bundle_extra",
                              ResultCallbackBinder.createResultBundle(statusCallback,
                                    new Handler(context.getMainLooper())));
                        // With the cross-user permission the broadcast goes to the SYSTEM user,
                        // which is also where forwarded suites are processed.
                        if (hasCrossUserPermission(context)) {
                            context.sendBroadcastAsUser(intent, UserHandle.SYSTEM);
                        } else {
                            context.sendBroadcast(intent);
                        }
                        // The status callback counts the latch down for this package
                        continue;
                }
                // Reached only by apn_settings and battery_parameters after their switch break;
                // every path in the default branch continues past this line.
                statusLatch.countDown();
            }
            return statusLatch;
        }
    }

    /**
     * Applies the restrictions currently delivered to this app against the suite saved for this
     * user, then saves the new suite; it returns null when nothing was applied locally.
     */
    public CountDownLatch applyCurrentRestrictions() {
        int userHandle = UserHandle.myUserId();
        Bundle applicationRestrictions, oldBundle;
        if (restrictionsManager == null) {
            AppLog.debug("Couldn't get RestrictionsManager");
            return null;
        } else {
            applicationRestrictions = restrictionsManager.getApplicationRestrictions();
        }
        if (applicationRestrictions == null) {
            AppLog.warn(
                  "Received restrictions changed intent, but was unable to retrieve \"appconfig\" bundle");
            return null;
        }
        // If the store gives back null, applyConfiguration treats every part of the suite as
        // changed.
        oldBundle = ConfigStore.load(context, userHandle);

        CountDownLatch currentConfigCountdown =
              applyConfiguration(applicationRestrictions, oldBundle);
        // Saved only when the suite was handled here, and saved at once without waiting on the
        // latch; the saved bundle is the one applyConfiguration mutated, holding typed package
        // bundles and migrated keys.
        if (currentConfigCountdown != null) {
            // persist most recently imported settings
            ConfigStore.save(context, userHandle,
                  applicationRestrictions);
        }

        return currentConfigCountdown;
    }

    /**
     * Move given key from source package to the dialer package. If the dialer manifest does not
     * declare the key, the value is moved back from the dialer package to the source package.
     *
     * @param root root bundle containing package specific configurations
     * @param oldPackage source package name
     * @param key key to move
     */
    public void moveMigratedKey(Bundle root, String oldPackage, String key) {
        Bundle toBundle = root.getBundle("com.ralvenex.myco.dialer");
        Bundle fromBundle = root.getBundle(oldPackage);
        // Both package bundles must exist; otherwise nothing moves, even if one of them holds the
        // key.
        if (toBundle == null || fromBundle == null) {
            return;
        }

        // Check whether parameter actually presents
        boolean exists;
        // exists is true only when the dialer manifest declares the key; a failed lookup counts as
        // not declared and leads to the reverse move.
        try {
            List<RestrictionEntry> dialerRestrictions =
                  restrictionsManager.getManifestRestrictions("com.ralvenex.myco.dialer");
            if (dialerRestrictions != null && dialerRestrictions.stream()
                  .anyMatch(restrictionEntry -> restrictionEntry.getKey()
                        .equals(key))) {
                exists = true;
            } else {
                exists = false;
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            AppLog.warn("Unable to retrieve manifest for package: %s",
                  "com.ralvenex.myco.dialer");
            exists = false;
        }

        boolean toHasKey = toBundle.containsKey(key);
        boolean fromHasKey = fromBundle.containsKey(key);

        // When the key is not declared, a non-null dialer value moves back to the old package and
        // replaces any value there; for example, dialer {answer_method=x} and old
        // {answer_method=y} end with the old package holding x.
        if (!exists) {
            if (toHasKey) {
                Object fromObject = toBundle.get(key);
                if (fromObject != null) {
                    toBundle.remove(key);
                    boolean exists_old = fromBundle.containsKey(key);
                    BundleUtils.putValue(fromBundle, key, fromObject);
                    if (exists_old) {
                        AppLog.info(
                              "Overwrote entry in %s with value from %s for key '%s' (reverse migration).",
                              oldPackage, "com.ralvenex.myco.dialer", key);
                    } else {
                        AppLog.info(
                              "Moved entry with key %s from %s to %s (reverse migration).",
                              key, "com.ralvenex.myco.dialer", oldPackage);
                    }
                }
            }
        } else if (toHasKey && fromHasKey) {
            // Declared and set in both packages: the dialer value wins.
            fromBundle.remove(key);
            AppLog.info(
                  "Found migrated key '%s' in both old package (%s) and new package (%s). Discarding the old value.",
                  key, oldPackage, "com.ralvenex.myco.dialer");

        } else if (!toHasKey && fromHasKey) {
            // Declared and set only in the old package: the value moves to the dialer; a declared
            // key held only by the dialer is left where it is.
            Object fromObject = fromBundle.get(key);
            if (fromObject != null) {
                fromBundle.remove(key);
                BundleUtils.putValue(toBundle, key, fromObject);
                AppLog.info("Moved entry with key %s from %s to %s",
                      key, oldPackage, "com.ralvenex.myco.dialer");
            }
        }
    }

    /**
     * Applies configuration file to the app.
     *
     * @param file xml configuration file
     * @return configuration parsing status
     */
    public boolean applyConfigFile(File file) {
        final ConfigLogger logger = ConfigLogger.getInstance(context);
        try {
            FileReader stream = null;
            boolean isChanged = false;
            try {
                stream = new FileReader(file);
                // parse returns empty on any XML or IO error, so a malformed file is logged and
                // nothing is applied.
                Optional<Bundle> parsedConfig = ConfigParser.parse(stream, logger);
                parsedConfig.ifPresent(b -> {
                    // The returned latch is not awaited, so this method returns before the
                    // packages reply; applyConfiguration also mutates b before it is saved.
                    applyConfiguration(b, ConfigStore.load(context, UserHandle.myUserId()));
                    // Saved only when the file includes APN settings, so a file without them
                    // leaves the stored previous suite unchanged.
                    if (b.containsKey("apn_settings")) {
                        ConfigStore.save(context, UserHandle.myUserId(),
                              b);
                    }
                });
                // True whenever a non-empty bundle was parsed, whether or not any package actually
                // changed.
                isChanged = parsedConfig.isPresent() && !parsedConfig.get()
                      .isEmpty();
            } catch (FileNotFoundException e) {
                AppLog.logException(e);
            } finally {
                BundleUtils.closeQuietly(stream);
                // The file is deleted whether or not parsing succeeded, so the same file is not
                // applied again.
                if (!file.delete()) {
                    logger.log(Log.DEBUG,
                          "Could not delete configuration file (%s).",
                          file.getAbsolutePath());
                }
            }
            return isChanged;
        } catch (Throwable err) {
            throw err;
        }
    }
}
