/*
 * Receives Firebase messages and hands a non-empty data payload to FcmMessageHelper, which turns
 * it into a notification.
 */
package com.ralsadex.vshining.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wcc.framework.log.Logger;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This is logged before any check, so every delivery is counted, including null or empty
        // messages that are dropped below.
        FcmEventLogger.logReceiveEvent();

        if(remoteMessage == null) {
            Logger.info("AppFirebaseMessagingService","FCM onMessageReceived is null");
            return;
        }

        Logger.debug("AppFirebaseMessagingService","FCM fromId=%s", remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        int length = data.size();
        // Messages without a data payload stop here and show nothing.
        if (length <= 0) {
            Logger.info("AppFirebaseMessagingService", "Message data payload data is empty");
            return;
        }

        FcmMessageHelper.handleMessage(getApplicationContext(), data);
    }
}
