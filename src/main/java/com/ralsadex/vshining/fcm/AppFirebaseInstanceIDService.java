/*
 * Subscribes the device to push topics and stores its messaging token whenever Firebase reports a
 * new instance token. onTokenRefresh logs the token, then subscribes to a fixed global topic plus
 * channel, version, language and country topics, and then saves the token to preferences. The
 * channel comes from app metadata and the language from the default locale. The country comes from
 * a code table read from a bundled JSON asset, with the locale's country as fallback.
 */
package com.ralsadex.vshining.fcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.AssetReader;
import com.ralsadex.base.utils.DeviceInfo;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.wcc.framework.log.Logger;
import com.wcc.framework.util.PreferenceUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        String token = instanceId.getToken();
        Logger.debug("AppFirebaseInstanceIDService", "Refreshed token: %s", token);

        subscribeTopics();

        saveToken(token);
    }

    private void subscribeTopics() {
        Context context  = getApplicationContext();

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic("global");

        //订阅渠道
        String channel = AppUtils.getMetaData(context, "CHANNEL");
        // The channel topic is skipped when the metadata value is missing or empty; the other
        // topics are still subscribed.
        if(!TextUtils.isEmpty(channel)) {
            String channelTopic = "channel_" + channel;
            messaging.subscribeToTopic(channelTopic);
        }

        //订阅版本
        String versionTopic = "version_" + AppUtils.getAppVersion(context);
        messaging.subscribeToTopic(versionTopic);

        //订阅语言
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if(!TextUtils.isEmpty(lang)) {
            // Only the part before a dash is kept, so a language such as "zh-CN" becomes the topic
            // "lang_zh", while a plain "en" gives "lang_en".
            String[] splits = lang.split("-");
            if(splits.length > 1) {
                lang = splits[0];
            }
            String langTopic = "lang_" + lang;
            messaging.subscribeToTopic(langTopic);
        }

        //订阅国家
        String imsi = DeviceInfo.getImsi(context);
        String country = null;
        SparseArray<String> countryCodes = loadCountryCodes();
        if(!TextUtils.isEmpty(imsi)) {
            if(countryCodes != null) {
                // The first three digits of the IMSI are the mobile country code, so an IMSI
                // starting "310" looks up key 310; a code absent from the table falls back to the
                // locale's country.
                int mcc = Integer.parseInt(imsi.substring(0, 3));
                country = countryCodes.get(mcc);
                if(TextUtils.isEmpty(country)) {
                    country = locale.getCountry();
                }
            } else {
                country = locale.getCountry();
            }
        } else {
            country = locale.getCountry();
        }

        // An empty locale country leaves the device with no country topic.
        if(!TextUtils.isEmpty(country)) {
            String countryTopic = "country_" + country;
            messaging.subscribeToTopic(countryTopic);
        }
    }

    /**
     * Builds a code-to-country map from the "mcc.json" asset, an array of objects with an int
     * "mcc" and a string "cc". Returns null when the text is empty, the array has no items, or
     * reading or parsing fails; a repeated code keeps its last entry.
     */
    private SparseArray<String> loadCountryCodes() {
        SparseArray<String> mccArray = null;
        //读取 mccToCountryCode
        try {
            String json = AssetReader.readAssetText(InnerAPI.context, "mcc.json", "utf-8");
            if(!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                if(length != 0) {
                    mccArray = new SparseArray<String>();
                    for(int i = 0; i < length; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        int mcc = item.getInt("mcc");
                        String cc = item.getString("cc");
                        mccArray.put(mcc, cc);
                    }
                }
            }
        } catch (JSONException | IOException e) {
            Logger.logException(e);
            mccArray = null;
        }

        return mccArray;
    }

    /**
     * Overwrites the stored "FCM_TOKEN" preference with each refreshed token.
     */
    private void saveToken(String token) {
        Context context  = getApplicationContext();
        PreferenceUtils.putString(context, "FCM_TOKEN", token);
    }
}
