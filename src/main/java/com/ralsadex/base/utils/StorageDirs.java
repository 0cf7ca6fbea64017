/*
 * Gives the absolute path of the app's folder for a DirType, which is created if absent.
 */
package com.ralsadex.base.utils;

import com.ralsadex.app.AppContext;

public class StorageDirs {

    public static String getDirPath(DirType type) {
        return AppContext.getDirectory(type).getAbsolutePath();
    }
}
