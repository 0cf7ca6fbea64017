package com.ralsadex.app;

import android.app.Application;
import android.content.Context;

import com.ralsadex.base.utils.DirType;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.wcc.common.app.AppExit;
import com.wcc.framework.network.NetworkHelper;

import java.io.File;

/**
 * The Application: gives the app context to code without one and sets up the libraries.
 */
public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppExit.init(this);
        NetworkHelper.init(this);
        InnerAPI.context = this;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * The app's folder for the given type on external storage, or in internal storage when
     * external storage is not available. The folder is created if needed.
     */
    public static File getDirectory(DirType type) {
        Context context = instance.getApplicationContext();
        File dir = context.getExternalFilesDir(type.name());
        if (dir == null) {
            dir = new File(context.getFilesDir(), type.name());
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
