/*
 * Turns a push data map into a system notification. handleMessage checks the title, message,
 * "data_type" and JSON "extra" fields. For the "browser" and "application" types it builds a
 * launch intent from the extra's class, action, launch mode and params. It then loads an optional
 * large icon through the Glide loader and passes everything to showNotification. A missing
 * data_type or an unusable extra drops the message, and when no intent was built the notification
 * opens MainActivity.
 */
package com.ralsadex.vshining.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralsadex.base.utils.JsonBundleUtils;
import com.ralsadex.ui.util.DensityUtils;
import com.ralsadex.vshining.image.GlideImageLoader;
import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.search.SearchLauncher;
import com.wcc.framework.log.Logger;

import gotube.video.downloader.pro.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FcmMessageHelper {

    /**
     * A null messageIntent, which the business type and any unknown type produce, opens
     * MainActivity in a new or cleared task.
     */
    private static void showNotification(Context context, String title, String contentText, Bitmap largeIcon, Intent messageIntent) {
        if(messageIntent == null) {
            messageIntent = new Intent(context, MainActivity.class);
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The current time, cut to int, is both the PendingIntent request code and the
        // notification id, so each push gets its own notification and pending intent instead of
        // replacing the last one.
        int id = (int)(System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                id, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Lollipop and later use the dedicated notification small icon and older versions the
        // launcher icon; a null large icon is replaced by the launcher bitmap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notification : R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher) : largeIcon)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        manager.notify(id, notification);
    }

    static void handleMessage(Context context, Map<String, String> data) {
        String title = data.get("title");
        String message = data.get("message");
        // If either title or message is empty, both become the app name, so a push with only a
        // title shows the app name twice.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            title = context.getResources().getString(R.string.app_name);
            message = title;
        }
        String dataType = data.get("data_type");
        if(dataType != null) {
            dataType = dataType.trim();
        }
        if(TextUtils.isEmpty(dataType)) {
            Logger.error("FCMHelper", "Invalid push message for lost data type field!");
            return;
        }

        // extra must be a JSON object string; it is converted to a Bundle, and a parse failure
        // leaves extra null and drops the message.
        String extraStr = data.get("extra");
        if(TextUtils.isEmpty(extraStr)) {
            Logger.error("FCMHelper", "Invalid extra is null");
            return;
        }
        Logger.verbose("FCMHelper", "extra: %s", extraStr);
        Bundle extra = null;
        try {
            extra = JsonBundleUtils.toBundle(new JSONObject(extraStr));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        if(extra == null) {
            Logger.error("FCMHelper", "maybe parse extra exception");
            return;
        }

        Intent messageIntent = null;
        //1. 打开内置浏览器
        //2. 打开应用
        //3. 跳转到商家
        if("browser".equalsIgnoreCase(dataType)) {
            // At least one of class or action must be present; a missing key reads back as null
            // from the Bundle and is then skipped.
            if(!extra.containsKey("class")
                    && !extra.containsKey("action")) {
                Logger.error("FCMHelper", "Invalid application message,lost class or action");
                return;
            }
            messageIntent = new Intent();

            String clsName = extra.getString("class");
            if(!TextUtils.isEmpty(clsName)) {
                messageIntent.setClassName(context, clsName);
            }

            String action = extra.getString("action");
            if(!TextUtils.isEmpty(action)) {
                messageIntent.setAction(action);
            }

            // "singleton" clears activities above an existing copy in a new task, "new" only
            // starts a new task, and any other value sets no flags.
            String launch = extra.getString("launch");
            if("singleton".equalsIgnoreCase(launch)) {
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if ("new".equalsIgnoreCase(launch)) {
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }

            Bundle params = extra.getBundle("params");
            if(params != null && !params.isEmpty()) {
                // replaceExtras swaps in the whole params Bundle rather than merging, so the
                // target's extras are exactly these params.
                messageIntent.replaceExtras(params);
            }

            // Auto-search defaults to true unless params carries an "auto" boolean.
            boolean autoSearch = true;
            if(params != null && params.containsKey("auto")) {
                autoSearch = params.getBoolean("auto");
            }

            // This runs after replaceExtras, so nothing SearchLauncher adds is wiped; an empty or
            // absent url leaves the intent as built.
            if(params != null && params.containsKey("url")) {
                String url = params.getString("url");
                if(!TextUtils.isEmpty(url)) {
                    SearchLauncher.fillLaunchIntent(messageIntent, url, autoSearch);
                }
            }
        } else if("application".equalsIgnoreCase(dataType)) {
            if(!extra.containsKey("class")
                    && !extra.containsKey("action")) {
                Logger.error("FCMHelper", "Invalid application message,lost class or action");
                return;
            }
            String className = extra.getString("class");
            messageIntent = new Intent();
            if(!TextUtils.isEmpty(className)) {
                messageIntent.setClassName(context, className);
            }
            String action = extra.getString("action");
            if(!TextUtils.isEmpty(action)) {
                messageIntent.setAction(action);
            }
            // Application targets always reuse an existing top instance and clear activities above
            // it, whatever "launch" says.
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle params = extra.getBundle("params");
            if(params != null && !params.isEmpty()) {
                messageIntent.replaceExtras(params);
            }

        } else if("business".equalsIgnoreCase(dataType)) {
            Logger.error("FCMHelper", "FCM data type is not support business yet");
        }

        String icon = data.get("icon");
        Bitmap largeIcon = null;
        try {
            // 50 dp is converted to pixels for a square icon, e.g. 100 by 100 px at density 2.0;
            // any load failure is logged and the launcher icon is used.
            int iconSize = DensityUtils.dpToPx(context, 50);
            largeIcon = GlideImageLoader.getInstance().loadBitmap(context, icon, iconSize, iconSize);
        } catch (Exception e) {
            Logger.logException(e);
        }

        showNotification(context, title, message, largeIcon, messageIntent);
    }
}
