/*
 * Exercises RestrictionsApplier with the OtherApps fixture installed on the Robolectric
 * application: its manifests map gives each package its declared restrictions, and the applier's
 * SET_PARAMETERS broadcasts are read back through sentParameters. The tests cover typing, renaming
 * and key migration, choice selection, skipping unchanged packages, APN and battery writes, the
 * stored suite, forwarding from a secondary user, and config files. Suites are built with
 * putValue, so numbers and booleans start as strings unless given otherwise, which lets the
 * applier's typing show.
 */
package com.ralvenex.myco.appconfiguration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import com.ralvenex.myco.oemconfig.OtherApps;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestrictionsApplierTest {
    static final String APP = "com.example.app";
    static final String DIALER = "com.ralvenex.myco.dialer";

    Application app;
    OtherApps otherApps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        otherApps = OtherApps.install(app);
        // APP declares a string, an integer, a boolean, a multi-select, preferred_call_bearer, a
        // bundle holding an integer, and a bundle array whose single template entry holds one
        // string, so each typing branch is reached.
        otherApps.manifests.put(APP, Arrays.asList(
              new RestrictionEntry(RestrictionEntry.TYPE_STRING, "server"),
              new RestrictionEntry(RestrictionEntry.TYPE_INTEGER, "port"),
              new RestrictionEntry(RestrictionEntry.TYPE_BOOLEAN, "enabled"),
              new RestrictionEntry(RestrictionEntry.TYPE_MULTI_SELECT, "days"),
              new RestrictionEntry(RestrictionEntry.TYPE_STRING, "preferred_call_bearer"),
              RestrictionEntry.createBundleEntry("display", new RestrictionEntry[]{
                    new RestrictionEntry(RestrictionEntry.TYPE_INTEGER, "timeout")}),
              RestrictionEntry.createBundleArrayEntry("accounts", new RestrictionEntry[]{
                    RestrictionEntry.createBundleEntry("account", new RestrictionEntry[]{
                          new RestrictionEntry(RestrictionEntry.TYPE_STRING, "user")})})));
        // The dialer declares only the answer_method choice, and the migration tests rely on that.
        otherApps.manifests.put(DIALER, Arrays.asList(
              new RestrictionEntry(RestrictionEntry.TYPE_CHOICE, "answer_method")));
    }

    /**
     * Takes alternating key and value arguments; an odd count fails on the missing last value.
     */
    static Bundle bundle(Object... keysAndValues) {
        final Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            util.BundleUtils.putValue(bundle, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** The parameter bundles of a SET_PARAMETERS broadcast, merged into one. */
    static Bundle parameters(Intent intent) {
        final Bundle merged = new Bundle();
        final ArrayList<Bundle> list = intent.getParcelableArrayListExtra("parameter_list", Bundle.class);
        list.forEach(merged::putAll);
        // Equal sizes hold when each bundle adds one new key, so a key sent twice would fail here.
        assertEquals(list.size(), merged.size());
        return merged;
    }

    /**
     * The settings package contributes answer_method to the dialer, call_bearer is renamed to
     * preferred_call_bearer, string values are typed from APP's manifest, and the undeclared stray
     * key is dropped.
     */
    @Test
    public void appliesEachPackageTypedRenamedAndMigratedAndCountsTheAnswers() {
        final Bundle suite = bundle(
              APP, bundle("server", "srv", "port", "8080", "enabled", "true", "days", new String[]{"mon"},
                    "call_bearer", "wifi", "stray", "x",
                    "display", bundle("timeout", "60"),
                    "accounts", new Parcelable[]{bundle("user", "a"), bundle("user", "b")}),
              "com.ralvenex.myco.settings", bundle("answer_method", "headset"),
              DIALER, bundle());

        // A null previous suite makes each package count as changed.
        final CountDownLatch latch = new RestrictionsApplier(app).applyConfiguration(suite, null);

        final List<Intent> sent = OtherApps.sentParameters(app);
        // Only APP and the dialer receive a broadcast; the settings package is not sent one.
        assertEquals(2, sent.size());
        final Intent toApp = sent.stream().filter(i -> APP.equals(i.getComponent().getPackageName())).findFirst().get();
        assertEquals("com.ralvenex.myco.appconfiguration.RemoteConfigReceiver", toApp.getComponent().getClassName());
        final Bundle appParameters = parameters(toApp);
        assertEquals("srv", appParameters.getString("server"));
        // The string "8080" arrives as the integer 8080 and "true" arrives as a boolean, following
        // the manifest types.
        assertEquals(8080, appParameters.getInt("port"));
        assertTrue(appParameters.getBoolean("enabled"));
        assertArrayEquals(new String[]{"mon"}, appParameters.getStringArray("days"));
        assertEquals("wifi", appParameters.getString("preferred_call_bearer"));
        assertFalse(appParameters.containsKey("stray"));
        assertEquals(60, appParameters.getBundle("display").getInt("timeout"));
        final Parcelable[] accounts = appParameters.getParcelableArray("accounts", Bundle.class);
        assertEquals("b", ((Bundle) accounts[1]).getString("user"));
        final Intent toDialer = sent.stream().filter(i -> DIALER.equals(i.getComponent().getPackageName())).findFirst().get();
        // The dialer's bundle was empty in the suite, so answer_method can only have come from the
        // settings package, whose bundle no longer holds it.
        assertTrue(parameters(toDialer).containsKey("answer_method"));
        assertFalse(suite.getBundle("com.ralvenex.myco.settings").containsKey("answer_method"));

        // Three packages, minus the settings package counted down at once, leave 2 answers to wait
        // for.
        assertEquals("the package without a manifest is counted at once", 2, latch.getCount());
        sent.forEach(intent -> OtherApps.answer(intent, 0));
        // The answers are delivered on the main looper, so it must be idled before the latch
        // reaches zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, latch.getCount());
    }

    @Test
    public void aChoiceIsSelectedUnlessItHoldsTheUnsetMarker() {
        // The two-string RestrictionEntry constructor makes choice entries whose second argument
        // is the selected default, e.g. level starts as low.
        otherApps.manifests.put("org.sample.choice", Arrays.asList(
              new RestrictionEntry("mode", "auto"), new RestrictionEntry("level", "low"),
              new RestrictionEntry("absent", "auto"),
              RestrictionEntry.createBundleEntry("ring", new RestrictionEntry[]{new RestrictionEntry("tone", "bell")}),
              RestrictionEntry.createBundleArrayEntry("lines", new RestrictionEntry[]{
                    RestrictionEntry.createBundleEntry("line", new RestrictionEntry[]{new RestrictionEntry("bearer", "gsm")})})));
        new RestrictionsApplier(app).applyConfiguration(bundle("org.sample.choice", bundle("mode", "manual",
              "level", "not_set", "ring", bundle("tone", "beep"), "lines", new Parcelable[]{bundle("bearer", "sip")})), null);
        final Bundle parameters = parameters(OtherApps.sentParameters(app).get(0));
        assertEquals("manual", parameters.getString("mode"));
        // level carries not_set in the configuration, so the manifest default low is kept instead.
        assertEquals("the manifest default", "low", parameters.getString("level"));
        assertFalse("a key the configuration lacks", parameters.containsKey("absent"));
        // Choices inside a bundle and inside a bundle array element are also sent as their
        // selected strings.
        assertEquals("beep", parameters.getBundle("ring").getString("tone"));
        assertEquals("sip", ((Bundle) parameters.getParcelableArray("lines", Bundle.class)[0]).getString("bearer"));
    }

    @Test
    public void skipsWhatDidNotChangeAndWritesApnAndBatteryOnChange() {
        final Bundle apn = bundle("name", "Company", "apn", "internet.company");
        final RestrictionsApplier applier = new RestrictionsApplier(app);
        final Bundle first = bundle(APP, bundle("server", "a"), "apn_settings", new Parcelable[]{apn},
              "battery_parameters", bundle("background_power_saving_enable", true));
        applier.applyConfiguration(first, null);
        // The apn_settings and battery_parameters entries are not packages, so only APP's
        // broadcast is counted.
        assertEquals(1, OtherApps.sentParameters(app).size());
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals("internet.company", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
              .getContentValues().getAsString("apn"));
        // The boolean true is written to system settings as 1; the -1 default shows whether it was
        // written at all.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "background_power_saving_enable", -1));

        applier.applyConfiguration(bundle(APP, bundle("server", "a"), "apn_settings", new Parcelable[]{apn},
              "battery_parameters", bundle("background_power_saving_enable", true)), first);
        // An identical suite compared against first sends nothing and inserts no APN row, since
        // the recorded counts stay at 1.
        assertEquals(1, OtherApps.sentParameters(app).size());
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

        applier.applyConfiguration(bundle(APP, bundle("server", "b"),
              "apn_settings", new Parcelable[]{bundle("name", "Other", "apn", "other")},
              "battery_parameters", bundle("background_power_saving_enable", false)), first);
        // Counts are cumulative, so reaching 2 shows the changed server and APN were applied
        // again; the battery flag now reads 0.
        assertEquals(2, OtherApps.sentParameters(app).size());
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "background_power_saving_enable", -1));
    }

    /**
     * The dialer's manifest declares only answer_method, so its preferred_call_bearer value sip
     * moves to the phonesip package and replaces gsm there.
     */
    @Test
    public void movesAKeyBackWhenTheDialerDoesNotDeclareIt() {
        final Bundle suite = bundle(DIALER, bundle("preferred_call_bearer", "sip"),
              "com.ralvenex.myco.phonesip", bundle("preferred_call_bearer", "gsm"));
        new RestrictionsApplier(app).moveMigratedKey(suite, "com.ralvenex.myco.phonesip", "preferred_call_bearer");
        assertFalse(suite.getBundle(DIALER).containsKey("preferred_call_bearer"));
        assertEquals("sip", suite.getBundle("com.ralvenex.myco.phonesip").getString("preferred_call_bearer"));
    }

    @Test
    public void appliesTheManagedConfigurationAgainstTheStoredSuiteAndStoresIt() {
        otherApps.managedConfiguration = bundle(APP, bundle("server", "a"));
        final RestrictionsApplier applier = new RestrictionsApplier(app);
        // applyCurrentRestrictions reads the fixture's managed configuration; one package with a
        // manifest leaves a latch count of 1.
        assertEquals(1, applier.applyCurrentRestrictions().getCount());
        assertEquals("a", ConfigStore.load(app, UserHandle.myUserId()).getBundle(APP).getString("server"));
        // The second call compares against the suite that the first call stored.
        applier.applyCurrentRestrictions();
        assertEquals("an unchanged package is not sent again", 1, OtherApps.sentParameters(app).size());
    }

    @Test
    public void aSecondaryUserForwardsTheSuiteToTheSystemUser() {
        // A non-system user holding INTERACT_ACROSS_USERS hands the suite to the system user's
        // service instead of applying it.
        shadowOf(app.getSystemService(UserManager.class)).setIsSystemUser(false);
        shadowOf(app).grantPermissions("android.permission.INTERACT_ACROSS_USERS");
        final Bundle suite = bundle(APP, bundle("server", "a"));
        // Null comes back instead of a latch, since no broadcast is sent from this user.
        assertNull(new RestrictionsApplier(app).applyConfiguration(suite, null));
        final Intent forward = shadowOf(app).getNextStartedService();
        assertEquals("com.ralvenex.myco.oemconfig.action.FORWARD_RESTRICTIONS_CHANGED", forward.getAction());
        assertEquals("com.ralvenex.myco.oemconfig.ConfigService", forward.getComponent().getClassName());
        assertEquals("a", forward.getBundleExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_RESTRICTIONS")
              .getBundle(APP).getString("server"));
        assertTrue(OtherApps.sentParameters(app).isEmpty());
    }

    @Test
    public void appliesAConfigFileAndDeletesIt() throws Exception {
        final File file = new File(app.getCacheDir(), "config.xml");
        Files.write(file.toPath(), ("<configuration><packages><package name=\"" + APP + "\">"
              + "<string-parameter id=\"server\"><value>a</value></string-parameter></package></packages>"
              + "<apn_settings><bundle_array-parameter id=\"apns\"><bundle-parameter>"
              + "<string-parameter id=\"apn\"><value>internet</value></string-parameter>"
              + "</bundle-parameter></bundle_array-parameter></apn_settings></configuration>").getBytes());
        // Returns true on success, and the file is deleted after it is read.
        assertTrue(new RestrictionsApplier(app).applyConfigFile(file));
        assertFalse(file.exists());
        assertEquals("a", parameters(OtherApps.sentParameters(app).get(0)).getString("server"));
        final Bundle stored = ConfigStore.load(app, UserHandle.myUserId());
        assertEquals("a", stored.getBundle(APP).getString("server"));
        assertEquals("internet", ((Bundle) stored.getParcelableArray("apn_settings", Bundle.class)[0]).getString("apn"));

        Files.write(file.toPath(), "<configuration><packages>".getBytes());
        // A truncated document yields false, yet the file is still deleted and the parse failure
        // is logged.
        assertFalse(new RestrictionsApplier(app).applyConfigFile(file));
        assertFalse(file.exists());
        final String log = new String(Files.readAllBytes(
              new File(app.getExternalFilesDir("Configuration"), "configuration.log").toPath()));
        assertTrue(log, log.contains("Configuration parser"));
    }
}
