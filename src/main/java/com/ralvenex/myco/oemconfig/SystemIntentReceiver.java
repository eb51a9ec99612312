/*
 * Handles a broadcast by building a fresh Intent that keeps only the permitted parts of the
 * received one. If an accepted action survives, the copy is sent to ConfigService with
 * startService. Package, flags, action, data, type, categories, extras, ClipData, identifier,
 * selector and source bounds are checked in turn. A rejected part gets a description string and is
 * left out of the copy. The service starts only after the checks, so nothing leaves the receiver
 * before they run.
 */
package com.ralvenex.myco.oemconfig;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import filter.ValuePredicate;
import sanitizer.ClipItemChecker;
import sanitizer.IdentifierReader;
import sanitizer.PenaltyConsumer;

public class SystemIntentReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Filters for allowed extras by key; none are registered
        HashMap<String, ValuePredicate> extras = new HashMap<>();

        PenaltyConsumer clipDataItemPredicate = new PenaltyConsumer();

        // Copy only the allowed parts of the incoming intent
        Intent copy = new Intent();
        // The component is copied as is, but setClass replaces it before the copy is started.
        copy.setComponent(intent.getComponent());

        String packageName = intent.getPackage();

        // The package is copied only when it is null, so the copy never names a package.
        if (packageName == null) {
            copy.setPackage(packageName);
        } else {
            String reason = "Package is not allowed: " + packageName;
        }

        // No flags are allowed
        if (intent.getFlags() == 0) {
            // Both branches leave the copy with flags 0. A zero value is copied, and any other
            // value, such as 0x10000000, is replaced by 0 and reported in hex.
            copy.setFlags(intent.getFlags());
        } else {
            copy.setFlags(0);

            StringBuilder sb = new StringBuilder();
            sb.append("The intent contains flags that are not allowed: 0x");
            sb.append(Integer.toHexString(intent.getFlags()));
            String reason = sb.toString();
        }

        // Disallow all actions other than MY_PACKAGE_REPLACED and BOOT_COMPLETED
        String action = intent.getAction();
        // A null action passes this test and is copied as null, which later keeps the service from
        // starting. Any action other than the two named ones is dropped.
        if (action != null
                && !"android.intent.action.BOOT_COMPLETED".equals(action)
                && !"android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            String reason = "Action is not allowed: " + action;
        } else {
            copy.setAction(action);
        }

        Uri data = intent.getData();
        if (data == null) {
            copy.setData(data);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Data is not allowed: ");
            sb.append(data);
            String reason = sb.toString();
        }

        String type = intent.getType();
        if (type == null) {
            // setDataAndType is used because setType would clear the data already set on the copy.
            copy.setDataAndType(copy.getData(), type);
        } else {
            String reason = "Type is not allowed: " + type;
        }

        // Categories are never added to the copy; each one present only produces a rejection
        // message.
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                StringBuilder sb = new StringBuilder();
                sb.append("Category is not allowed: ");
                sb.append(category);
                String reason = sb.toString();
            }
        }

        BaseBundle originalIntentExtras = intent.getExtras();
        if (originalIntentExtras != null) {
            for (String key : originalIntentExtras.keySet()) {
                // These two keys are skipped without being copied or described.
                if (key.equals("android.intent.extra.STREAM") || key.equals("output")) {
                    continue;
                }
                Object value = originalIntentExtras.get(key);
                ValuePredicate predicate = extras.get(key);
                // An extra is copied only if a predicate is registered for its key and accepts the
                // value.
                if (predicate != null && predicate.test(value)) {
                    if (value == null) {
                        copy.getExtras().putString(key, null);
                    } else if (value instanceof Parcelable) {
                        copy.putExtra(key, (Parcelable) value);
                    } else if (value instanceof Parcelable[]) {
                        copy.putExtra(key, (Parcelable[]) value);
                    } else if (value instanceof Serializable) {
                        copy.putExtra(key, (Serializable) value);
                    } else {
                        // Any other value type ends onReceive with this exception, so no service
                        // is started.
                        throw new IllegalArgumentException("Unsupported type " + value.getClass());
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Extra is not allowed. Key: ");
                    sb.append(key);
                    sb.append(". Value: ");
                    sb.append(value);
                    String reason = sb.toString();
                }
            }
        }

        ClipData originalClipData = intent.getClipData();
        if (originalClipData != null) {
            ClipData newClipData = null;
            for (int i = 0; i < originalClipData.getItemCount(); i++) {
                ClipData.Item originalClipDataItem = originalClipData.getItemAt(i);

                int sdkVersion = Build.VERSION.SDK_INT;
                // From API 31 the remaining item members go to ClipItemChecker; below that, only
                // htmlText and intent are inspected here.
                if (sdkVersion >= 31) {
                    ClipItemChecker.checkOtherMembers(i, originalClipDataItem, clipDataItemPredicate);
                } else if (originalClipDataItem.getHtmlText() != null || originalClipDataItem.getIntent() != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ClipData item at position ");
                    sb.append(i);
                    sb.append(" contains htmlText, textLinks or intent: ");
                    sb.append(originalClipDataItem);
                    String reason = sb.toString();
                }
                if (originalClipDataItem.getText() != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Item text cannot contain value. Item position: ");
                    sb.append(i);
                    sb.append(". Text: ");
                    sb.append(originalClipDataItem.getText());
                    String reason = sb.toString();
                }
                Uri uri;
                // uri takes the item's value only when the item has no URI; a present URI is
                // reported and uri becomes null.
                if (originalClipDataItem.getUri() == null) {
                    uri = originalClipDataItem.getUri();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Item URI is not allowed. Item position: ");
                    sb.append(i);
                    sb.append(". URI: ");
                    sb.append(originalClipDataItem.getUri());
                    String reason = sb.toString();
                    uri = null;
                }
                if (uri != null) {
                    // The new ClipData is created from the first kept item, reusing the original
                    // description, and later kept items are appended. Each new item holds only a
                    // URI.
                    if (newClipData == null) {
                        newClipData = new ClipData(originalClipData.getDescription(), new ClipData.Item(null, null, uri));
                    } else {
                        newClipData.addItem(new ClipData.Item(null, null, uri));
                    }
                }
            }
            // The copy gets ClipData only when at least one item was kept.
            if (newClipData != null) {
                copy.setClipData(newClipData);
            }
        }
        // Intent identifiers exist from API 29, so older versions skip this check; an identifier
        // is never copied.
        if (Build.VERSION.SDK_INT >= 29 && IdentifierReader.getIdentifier(intent) != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Identifier is not allowed: ");
            sb.append(IdentifierReader.getIdentifier(intent));
            String reason = sb.toString();
        }
        // Selector and source bounds are likewise never copied, only reported when present.
        if (intent.getSelector() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Selector is not allowed: ");
            sb.append(intent.getSelector());
            String reason = sb.toString();
        }
        if (intent.getSourceBounds() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("SourceBounds is not allowed: ");
            sb.append(intent.getSourceBounds());
            String reason = sb.toString();
        }
        // Only a copy whose action survived as BOOT_COMPLETED or MY_PACKAGE_REPLACED reaches
        // ConfigService. A received SCREEN_ON action, for example, leaves the copy's action null,
        // so nothing starts.
        if (copy.getAction() != null) {
            copy.setClass(context, ConfigService.class);
            context.startService(copy);
        }
    }
}
