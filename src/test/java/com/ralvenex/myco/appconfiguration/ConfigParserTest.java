/*
 * Drives ConfigParser on XML text written to a temporary file and inspects both the returned suite
 * bundle and the configuration log file. One document exercises each parameter tag, including
 * invalid values, an unnamed package, an unknown tag and the apn_settings section. Two malformed
 * documents must each yield an empty Optional with one log line.
 */
package com.ralvenex.myco.appconfiguration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import configlog.ConfigLogger;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
    /**
     * Try-with-resources closes the reader once parsing returns, whether it succeeds or throws.
     */
    static Optional<Bundle> parse(String xml) throws Exception {
        final File file = File.createTempFile("config", ".xml");
        Files.write(file.toPath(), xml.getBytes());
        try (FileReader reader = new FileReader(file)) {
            return ConfigParser.parse(reader, ConfigLogger.getInstance(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Reads the whole log file that the logger keeps under the app's external Configuration
     * directory, so assertions see each line written so far.
     */
    static String log() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication()
              .getExternalFilesDir("Configuration"), "configuration.log").toPath()));
    }

    @Test
    public void parsesEveryParameterKind() throws Exception {
        final Bundle suite = parse("<?xml version=\"1.0\"?><configuration><packages>"
              + "<package name=\"p\">"
              + "<string-parameter id=\"s\"><value>text</value></string-parameter>"
              + "<integer-parameter id=\"i\"><value>42</value></integer-parameter>"
              + "<integer-parameter id=\"bad\"><value>12a</value></integer-parameter>"
              + "<bool-parameter id=\"b\"><value>true</value></bool-parameter>"
              + "<bool-parameter id=\"upper\"><value>TRUE</value></bool-parameter>"
              + "<choice-parameter id=\"c\"><value>one</value><value>two</value></choice-parameter>"
              + "<null-parameter id=\"n\"><value></value></null-parameter>"
              + "<multiselect-parameter id=\"m\"><value>x</value><value>y</value></multiselect-parameter>"
              + "<bundle-parameter id=\"bundle\"><integer-parameter id=\"t\"><value>5</value></integer-parameter>"
              + "</bundle-parameter>"
              + "<bundle_array-parameter id=\"array\"><bundle-parameter><string-parameter id=\"u\"><value>a</value>"
              + "</string-parameter></bundle-parameter><bundle-parameter/></bundle_array-parameter>"
              + "<string-parameter><value>no id</value></string-parameter>"
              + "<unknown-tag id=\"x\"><value>skipped</value></unknown-tag>"
              + "</package><package><string-parameter id=\"s\"><value>no name</value></string-parameter></package>"
              + "</packages><apn_settings><bundle_array-parameter id=\"apns\"><bundle-parameter>"
              + "<string-parameter id=\"apn\"><value>internet</value></string-parameter>"
              + "</bundle-parameter></bundle_array-parameter></apn_settings></configuration>").get();

        // Two entries, package p and apn_settings; the package without a name attribute adds
        // nothing.
        assertEquals(2, suite.size());
        final Bundle p = suite.getBundle("p");
        assertEquals("text", p.getString("s"));
        assertEquals(42, p.getInt("i"));
        // 12a is not a valid integer, so the parameter is dropped and the log records it.
        assertFalse(p.containsKey("bad"));
        assertTrue(p.getBoolean("b"));
        // Uppercase TRUE is not accepted, so that parameter is left out rather than stored as
        // false.
        assertFalse(p.containsKey("upper"));
        assertEquals("the first of several values", "one", p.getString("c"));
        assertEquals("", p.getString("n"));
        assertArrayEquals(new String[]{"x", "y"}, p.getStringArray("m"));
        assertEquals(5, p.getBundle("bundle").getInt("t"));
        final Bundle[] array = (Bundle[]) p.getParcelableArray("array", Bundle.class);
        assertEquals("a", array[0].getString("u"));
        assertTrue(array[1].isEmpty());
        assertNull(p.get("x"));
        // Eight keys: s, i, b, c, n, m, bundle and array; bad, upper, the string without an id and
        // the unknown tag are absent.
        assertEquals(8, p.size());
        // The apn_settings section is stored under its own name as a bundle array, not under the
        // inner id apns.
        assertEquals("internet", ((Bundle) suite.getParcelableArray("apn_settings", Bundle.class)[0]).getString("apn"));
        final String log = log();
        assertTrue(log, log.contains("is not a valid integer"));
        assertTrue(log, log.contains("skipping package without \"name\" attribute"));
    }

    @Test
    public void aBadDocumentGivesNothingAndALogLine() throws Exception {
        assertFalse(parse("<settings/>").isPresent());
        // A root other than configuration is rejected, and the parser logs what it expected.
        assertTrue(log(), log().contains("Configuration parser expected: <START_TAG> was: <"));
        assertFalse(parse("<configuration><packages></package></configuration>").isPresent());
        // Two lines in all means each rejected document wrote exactly one.
        assertEquals(log(), 2, log().split("\n").length);
    }
}
