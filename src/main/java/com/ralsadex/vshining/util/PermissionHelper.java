package com.ralsadex.vshining.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /** The activity's onRequestPermissionsResult receives the answer under this code. */
    public static final int REQUEST_CODE = 100;

    /**
     * Requests those of the permissions not granted yet. Returns false, asking nothing, when all
     * are granted already.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return true;
    }

    /**
     * Tells the user why the app stops; the caller then finishes.
     */
    public static void onPermissionDenied(Activity activity) {
        Toast.makeText(activity, "Storage and phone permissions are needed to download videos", Toast.LENGTH_LONG).show();
    }
}
