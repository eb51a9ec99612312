package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import configlog.ConfigLogger;
import app.remoteconfig.AppLog;

public final class ConfigParser {

    /**
     * These are the tags accepted inside a package or parameter bundle; any other tag is skipped
     * with a log entry.
     */
    public final static List<String> parameterTags = Arrays.asList(new String[]{
          "string-parameter",
          "integer-parameter",
          "choice-parameter",
          "bool-parameter",
          "null-parameter",
          "multiselect-parameter",
          "bundle_array-parameter",
          "bundle-parameter"});
    public final static List<String> bundleTags = Collections
          .singletonList("bundle-parameter");
    public final static List<String> packageTags = Collections.singletonList(
          "package");
    public final static List<String> rootTags = Arrays.asList(new String[]{"packages",
          "apn_settings"});

    public final ConfigLogger logger;
    public final ParseSlot stringListSlot = new ParseSlot(this,
          0); // Slot used to parse string arrays
    public final ParseSlot bundleSlot = new ParseSlot(this,
          1); // Slot used to parse parameter bundles
    public final ParseSlot packageSlot = new ParseSlot(this,
          2); // Slot used to parse package configurations
    public final ParseSlot bundleArraySlot = new ParseSlot(this, 3);
    public final ParseSlot apnSlot = new ParseSlot(this, 4);
    public final ParseSlot configSlot = new ParseSlot(this,
          5); // Slot used to parse the root tags
    /**
     * Each ConfigParser has its own pull parser, so a new instance is created for each parse.
     */
    public final XmlPullParser parser =
          Xml.newPullParser();   // Underlying parser used to navigate through the XML document

    public ConfigParser(ConfigLogger logger) {
        this.logger = logger;
    }

    /**
     * Calls {@link #parseConfiguration} method
     *
     * @param stream config file input stream
     * @return parsed configuration, or an empty optional if parsing failed
     */
    public static Optional<Bundle> parse(FileReader stream, ConfigLogger logger) {
        String msg;
        ConfigParser cfgParser = new ConfigParser(logger);
        try {
            // Tags are matched by plain name with NO_NAMESPACE, so namespace processing is turned
            // off.
            cfgParser.parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            cfgParser.parser.setInput(stream);
            // Moves to the first start tag, which parseConfiguration requires to be configuration.
            cfgParser.parser.nextTag();
            return cfgParser.parseConfiguration();
        } catch (XmlPullParserException | IOException err) {
            AppLog.logException(err);
            msg = err.getMessage();
        }
        String[] tokens;
        StringBuilder str = new StringBuilder("Configuration parser");
        if (msg == null) {
            tokens = new String[]{};
        } else {
            tokens = msg.split(" ");
        }
        // The message is reformatted only if it starts with "expected:" and has at least four
        // words, using words one and three; otherwise the log just says the parse failed.
        if ((tokens.length >= 4) && (tokens[0].equals("expected:"))) {
            str.append(" expected: <");
            str.append(tokens[1]);
            str.append("> was: <");
            str.append(tokens[3]);
            str.append(">");
        } else {
            str.append(" failed");
        }
        str.append(" at: " + cfgParser.parser.getLineNumber() + ":"
              + cfgParser.parser.getColumnNumber());
        logger.log(Log.DEBUG, str.toString());
        return Optional.empty();
    }

    public Optional<Bundle> parseConfiguration() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, XmlPullParser.NO_NAMESPACE, "configuration");
        Bundle configurations = new Bundle();
        // A malformed document throws from here and is handled in parse.
        this.<Bundle>parseElements(rootTags, configSlot, configurations);
        return Optional.of(configurations);
    }

    /**
     * Parse xml tags and uses one of above defined parsers to extract appropriate object type.
     * Internally it also nests itself. The method has a section for each slot parse type; the
     * default section handles the root tags. Each of the sections call the next parsing function
     * which mutates the {@code array} parameter it has passed in. This parameter is then stored or
     * handled according to each specific section.
     *
     * @param acceptableTags list of tags which should be parsed
     * @param kind what {@link ParseSlot} object should be used for parsing of each tag
     * @param array the array which is progressively populated and given to subsequent parsing
     * processes which convert specific types
     * @return the array object that was given as parameter
     */
    public <T extends Cloneable> T parseElements(List<String> acceptableTags, ParseSlot kind,
          T array)
          throws IOException,
          XmlPullParserException {
        // The loop ends at the end tag of the current element, so each nested call consumes
        // exactly its own element, and also stops at the end of the document.
        for (int event = parser.next();
              XmlPullParser.END_TAG != event && XmlPullParser.END_DOCUMENT != event;
              event = parser.next()) {
            if (XmlPullParser.START_TAG != parser.getEventType()) {
                continue;
            }
            if (!acceptableTags.contains(parser.getName())) {
                logger.log(Log.DEBUG, "%s skipping unexpected tag: %s", "Configuration parser",
                      describePosition());
                // Skipping the whole subtree keeps nested tags from being read at this level.
                skipTag();
                continue;
            }
            String id;
            switch (kind.kind) {
                case 0: // string list
                    parser.require(XmlPullParser.START_TAG, XmlPullParser.NO_NAMESPACE, "value");
                    int next = parser.next(); // get the text contained inside value tag
                    // An empty value tag yields an empty string; without text the parser is
                    // already on the end tag.
                    String stringValue = XmlPullParser.TEXT == next ? parser.getText() : "";
                    if (XmlPullParser.TEXT == next) {
                        // ensure that tag is closed properly
                        parser.nextTag();
                    }
                    ((List<String>) array).add(stringValue);
                    break;
                case 1: // parameter bundle
                    parser.require(XmlPullParser.START_TAG, XmlPullParser.NO_NAMESPACE, null);
                    id = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "id");
                    if (id == null) {
                        logger.log(Log.DEBUG, "%s entry without id: %s", "Configuration parser",
                              describePosition());
                        skipTag();
                        continue;
                    }
                    switch (parser.getName()) {
                        // A null parameter is stored the same way as a string parameter.
                        case "null-parameter":
                            // fallthrough for simple functionality
                        case "string-parameter":
                        case "choice-parameter":
                            // Retrieve tag value and place it to bundle
                            parseValue().ifPresent(new BundleValueSetter((Bundle) array, id,
                                  0));
                            break;
                        case "integer-parameter":
                            parseValue().ifPresent(
                                  new BundleIntegerSetter(this, (Bundle) array,
                                        id));
                            break;
                        case "bool-parameter":
                            parseValue().ifPresent(new BundleValueSetter((Bundle) array, id,
                                  1));
                            break;
                        case "multiselect-parameter":
                            List<String> multivals =
                                  parseElements(Collections.singletonList("value"), stringListSlot,
                                        new ArrayList<String>());
                            ((Bundle) array).putStringArray(id,
                                  multivals.toArray(new String[]{}));
                            break;
                        case "bundle-parameter":
                            Bundle bundle_param = parseElements(parameterTags, bundleSlot,
                                  new Bundle());
                            ((Bundle) array).putBundle(id, bundle_param);
                            break;
                        case "bundle_array-parameter":
                            ArrayList<Bundle> bundles =
                                  parseElements(bundleTags, bundleArraySlot, new ArrayList<Bundle>());
                            ((Bundle) array).putParcelableArray(id, bundles.toArray(new Bundle[]{}));
                            break;
                        default:
                            XmlPullParserException err =
                                  new XmlPullParserException(
                                        "Tried to parse unsupported tag.");
                            // A tag listed in parameterTags but not handled here aborts the whole
                            // parse.
                            throw err;
                    }
                    break;
                case 2: // package
                    parser.require(XmlPullParser.START_TAG, XmlPullParser.NO_NAMESPACE, null);
                    String pckg = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "name");
                    if (pckg == null) {
                        logger.log(Log.DEBUG,
                              "%s skipping package without \"%s\" attribute: %s",
                              "Configuration parser",
                              "name", describePosition());
                        skipTag();
                        continue;
                    }
                    // Parse tag tree recursively and store it to bundle
                    Bundle pair = parseElements(parameterTags, bundleSlot, new Bundle());
                    logger.log(Log.INFO, "%s parsed %d parameters for package: %s",
                          "Configuration parser", pair.size(), pckg);
                    ((Bundle) array).putBundle(pckg, pair);
                    break;
                // The default case handles kind 5; it sits before cases 3 and 4 but ends with a
                // break, so it does not fall through into them.
                default: // root tags of the configuration file
                    parser.require(XmlPullParser.START_TAG, XmlPullParser.NO_NAMESPACE, null);
                    if ("apn_settings".equals(parser.getName())) {
                        // APN settings are parsed into the same root bundle under the key
                        // apn_settings, next to the package bundles.
                        parseElements(Collections.singletonList("bundle_array-parameter"), apnSlot,
                              (Bundle) array);
                    } else {
                        parseElements(packageTags, packageSlot, (Bundle) array);
                    }
                    break;
                case 3: // bundle array
                    parser.require(XmlPullParser.START_TAG, XmlPullParser.NO_NAMESPACE,
                          "bundle-parameter");
                    Bundle parsed_bundle = parseElements(parameterTags, bundleSlot, new Bundle());
                    ((ArrayList<Bundle>) array).add(parsed_bundle);
                    break;
                case 4: // APN settings
                    ArrayList<Bundle> apnBundles =
                          parseElements(bundleTags, bundleArraySlot,
                                new ArrayList<Bundle>());
                    Bundle[] apnArray = apnBundles.toArray(new Bundle[]{});
                    logger.log(Log.INFO, "Parsed %d apn configurations", apnArray.length);

                    // Here, a list of Bundles is associated with a single key, executing the
                    // complement of the operation in handling the bundle array case
                    ((Bundle) array).putParcelableArray("apn_settings", apnArray);
                    break;
            }
        }
        return array;
    }

    /**
     * @return parsed string from value tag
     */
    public Optional<String> parseValue() throws IOException,
          XmlPullParserException {
        List<String> values = parseElements(Collections.singletonList("value"),
              stringListSlot, new ArrayList<String>());
        if (values.size() == 0) {
            logger.log(Log.DEBUG, "%s no value tag: %s", "Configuration parser",
                  describePosition());
            return Optional.empty();
        }
        if (values.size() > 1) {
            logger.log(Log.DEBUG, "%s multiple value tags: %s",
                  "Configuration parser", describePosition());
        }
        // Only the first of several value tags is used.
        return Optional.of(values.get(0));
    }


    public String describePosition() {
        // Cuts off the reader description that the position text contains.
        return parser.getPositionDescription().split("in java.io")[0].trim();
    }

    /**
     * Skips the unparsed tag. The position of parser must be at the opening tag.
     */
    public void skipTag() throws IOException, XmlPullParserException {
        if (XmlPullParser.START_TAG != parser.getEventType()) {
            AppLog.error(" Failed to skip: " + parser.getPositionDescription());
            throw new XmlPullParserException("skipTag() failed, tried to skip inside tag");
        }
        // Depth counts the opening tag being skipped; the loop returns once its matching end tag
        // is consumed.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }
}
