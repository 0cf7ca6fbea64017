/*
 * Shows a splash layout and records the installed version code in preferences. It also subscribes
 * to a Firebase messaging topic named after that version. After two seconds it checks the
 * storage-write and phone-state permissions. If nothing needs requesting, the main screen opens at
 * once; otherwise the permission result decides. Any denial calls
 * PermissionHelper.onPermissionDenied and closes the splash. A full grant opens the main screen
 * and, when an IMEI can be read, tags analytics and crash reports with it.
 */
package com.ralsadex.vshining.splash;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.ralsadex.analytics.Analytics;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.DeviceInfo;
import com.ralsadex.ui.base.BaseActivity;
import com.ralsadex.vshining.main.MainActivity;
import com.ralsadex.vshining.util.PermissionHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    /**
     * Requested together through PermissionHelper. The answer arrives in
     * onRequestPermissionsResult under PermissionHelper.REQUEST_CODE.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Holds the activity weakly, so a message still queued after the activity is gone neither
     * keeps it alive nor acts on it.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                // opens the main screen only when no permission request had to be made
                boolean permitted = !PermissionHelper.requestPermissionsIfNeeded(activity, REQUIRED_PERMISSIONS);
                if (permitted) {
                    activity.openMain();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //don't finish this activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Application app = getApplication();
        // Written on every launch under "current_version", overwriting the value from the previous
        // launch.
        PreferenceUtils.putInt(app, "current_version", AppUtils.getVersionCode(app));
        int versionCode = AppUtils.getVersionCode(app);
        // For example, version code 42 subscribes to the topic "version_42".
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("version_" + versionCode);
        SplashHandler splashHandler = new SplashHandler(this);
        // The handler ignores the message contents. Delivery after 2000 ms is what triggers the
        // permission check.
        splashHandler.sendMessageDelayed(splashHandler.obtainMessage(2), 2000L);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the splash removes it from the back stack, so pressing back on the main screen
        // does not return here. The transition uses the open animation with no exit animation.
        finish();
        overridePendingTransition(R.anim.activity_open, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            // A single denied entry is enough to treat the whole request as denied.
            boolean isDenied = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isDenied = true;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    } else {
                    }
                }
            }
            if (isDenied) {
                PermissionHelper.onPermissionDenied(this);
                // After a denial the splash closes without starting the main screen.
                finish();
            } else {
                openMain();
                // The IMEI is read only once the request was fully granted. An empty value skips
                // both the analytics property and the crash-report user id.
                String imei = DeviceInfo.getImei(this);
                if (!TextUtils.isEmpty(imei)) {
                    Analytics.setProperty("imei", imei);
                    CrashReport.setUserId(imei);
                }
            }
        } else {
            // Results for other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
