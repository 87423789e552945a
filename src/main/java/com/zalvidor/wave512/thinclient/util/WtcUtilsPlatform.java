package com.zalvidor.wave512.thinclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Android helpers shared by the thin client: log-friendly intents, toasts and the app's manifest
 * meta-data.
 */
public class WtcUtilsPlatform {

    /**
     * The intent with its extras spelled out, e.g. for log lines. A null intent gives "null".
     */
    public static String toString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            builder.append(" extras={");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    builder.append(", ");
                }
                builder.append(key).append('=').append(extras.get(key));
                first = false;
            }
            builder.append('}');
        }
        return builder.toString();
    }

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * An int from the application's manifest meta-data; defaultValue when the key or the
     * meta-data is absent.
     */
    public static int getMetaDataInt(Context context, String name, int defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return (metaData != null) ? metaData.getInt(name, defaultValue) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
