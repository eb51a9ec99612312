/*
 * Robolectric tests of three preference controls: a numeric text field that swaps refused input
 * for its default, list preferences that enable or disable a dependent preference depending on
 * whether the chosen value equals their selector, and a preference group whose visibility follows
 * a required system feature. Each control is built directly against the application context, so no
 * activity or layout is involved.
 */
package com.ralvenex.myco.appconfiguration.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceControlsTest {
    /**
     * The Robolectric application serves as context for every control built in these tests.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNumberFieldFallsBackToItsDefaultForNumbersItDoesNotTake() {
        final NumberEditTextPreference preference =
              new NumberEditTextPreference(context, Robolectric.buildAttributeSet().build());
        // A field built without a default attribute starts with an empty default.
        assertEquals("", preference.defaultValue);
        preference.defaultValue = "8";
        // 65534 is accepted and kept as text, while 65535 is refused in the loop below.
        preference.setText("65534");
        assertEquals("65534", preference.getText());
        // Every refused input (empty, zero, 65535, a non-number) must leave the default "8", not
        // the earlier "65534"; the input is the assertion message, so a failure names it.
        for (String refused : new String[]{"", "0", "65535", "abc"}) {
            preference.setText(refused);
            assertEquals(refused, "8", preference.getText());
        }
        // Zero is refused only while zeroAllowed is false.
        preference.zeroAllowed = true;
        preference.setText("0");
        assertEquals("0", preference.getText());
    }

    @Test
    public void aSelectionEnablesItsDependentsOnlyWhileItHoldsTheSelector() {
        final PreferenceManager manager = new PreferenceManager(context);
        final PreferenceScreen screen = manager.createPreferenceScreen(context);
        // Dependencies are looked up through the manager's screen, so the screen is registered and
        // all four preferences are added before any setDependency call.
        manager.setPreferences(screen);
        final SelectionDependencyListPreference list = new SelectionDependencyListPreference(context, null);
        final SelectionDependencyListPreference inverted = new SelectionDependencyListPreferenceInverted(context, null);
        final Preference dependent = new Preference(context);
        final Preference invertedDependent = new Preference(context);
        list.listSelector = "on";
        inverted.listSelector = "on";
        list.setKey("list");
        inverted.setKey("inverted");
        dependent.setKey("dependent");
        invertedDependent.setKey("invertedDependent");
        for (Preference preference : new Preference[]{list, inverted, dependent, invertedDependent}) {
            screen.addPreference(preference);
        }
        // Each dependent names its list by key, which the screen must already hold.
        dependent.setDependency("list");
        invertedDependent.setDependency("inverted");

        // With the value equal to the selector "on", the plain list enables its dependent and the
        // inverted one disables its dependent; "off" reverses both.
        list.setValue("on");
        inverted.setValue("on");
        assertTrue(dependent.isEnabled());
        assertFalse(invertedDependent.isEnabled());
        list.setValue("off");
        inverted.setValue("off");
        assertFalse(dependent.isEnabled());
        assertTrue(invertedDependent.isEnabled());
    }

    @Test
    public void aConditionalGroupIsHiddenWithoutItsFeature() {
        // The group reads android:requiredFeature from these attributes.
        final AttributeSet attributes = Robolectric.buildAttributeSet()
              .addAttribute(android.R.attr.requiredFeature, "android.hardware.nfc").build();
        assertFalse(new ConditionalPreferenceGroup(context, attributes).isVisible());
        // A fresh group is built after the feature is declared on the shadow package manager, and
        // this one must be visible.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        assertTrue(new ConditionalPreferenceGroup(context, attributes).isVisible());
    }
}
