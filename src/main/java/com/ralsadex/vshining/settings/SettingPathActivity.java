/*
 * Lets the user choose the download folder: mode 0 is the app's video directory, mode 1 the public
 * Downloads folder. applyMode saves a mode and its path together and sets the two radios to match;
 * mode 1 first needs WRITE_EXTERNAL_STORAGE, and when that must be requested,
 * onRequestPermissionsResult decides between mode 1 and falling back to mode 0. initViews shows
 * both paths and reapplies the saved mode when the screen opens.
 */
package com.ralsadex.vshining.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsadex.app.AppContext;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.ui.base.BaseActivity;
import com.wcc.framework.log.Logger;
import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import java.io.File;

public class SettingPathActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton pathRadio;
    private RadioButton defaultRadio;
    /**
     * Full path of the app video directory, saved as the path for mode 0.
     */
    private String appPath;
    private String defaultPath;


    /**
     * Mode and path are always written together; SettingsActivity reads the same mode key to label
     * the path.
     */
    private void saveMode(int mode, String path) {
        PreferenceUtils.putInt(this, "mode", mode);
        PreferenceUtils.putString(this, "download_path", path);
    }

    // mode 1: public Downloads folder, otherwise the app's video folder
    private void applyMode(int mode) {
        if (mode == 1) {
            if (checkStoragePermission()) {
                // The path is resolved again at save time, so the stored value is the current
                // Downloads location.
                defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                saveMode(mode, defaultPath);
                pathRadio.setChecked(false);
                defaultRadio.setChecked(true);
            }
        } else {
            // Any mode other than 1 is saved as given, paired with the app path.
            saveMode(mode, appPath);
            pathRadio.setChecked(true);
            defaultRadio.setChecked(false);
        }
    }

    private void initViews() {
        LinearLayout appPathLayout = (LinearLayout) findViewById(R.id.app_path);
        LinearLayout defaultPathLayout = (LinearLayout) findViewById(R.id.default_path);
        pathRadio = (RadioButton) findViewById(R.id.path_btn);
        defaultRadio = (RadioButton) findViewById(R.id.default_btn);

        TextView appPathTxt = (TextView) findViewById(R.id.txt_path_des);
        TextView defaultPathTxt = (TextView) findViewById(R.id.txt_default_des);
        TextView appTxt = (TextView) findViewById(R.id.txt_app_path);
        appTxt.setText(getString(R.string.settings_download_path_des, "GoTubePro"));

        appPathLayout.setOnClickListener(this);
        defaultPathLayout.setOnClickListener(this);
        pathRadio.setOnClickListener(this);
        defaultRadio.setOnClickListener(this);

        // The label shows only the folder name, while appPath keeps the full path that gets saved.
        File appFile = AppContext.getDirectory(DirType.video);
        appPathTxt.setText(appFile.getName());
        appPath = appFile.getAbsolutePath();
        defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        defaultPathTxt.setText(defaultPath);
        // Reapplying re-saves the stored mode; if it is 1 and the permission is no longer held,
        // the prompt appears as soon as the screen opens.
        int mode = PreferenceUtils.getInt(this, "mode", 0);
        applyMode(mode);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the
     * permission with request code 1000.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        int checkResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            // Asked also when a rationale would be shown; a denial applies the app-folder mode.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.error("SettingPathActivity", "shouldShowRequestPermissionRationale success!");
            }
            // Request code 1000 must match the check in onRequestPermissionsResult, which finishes
            // the choice.
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return false;
        }

        return true;
    }


    @Override
    protected void initContent(Bundle savedInstanceState, View targetView) {
        setTitle(R.string.settings_path);
        setupToolbar();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_path;
    }

    @Override
    public void onClick(View v) {
        // Each row and its radio share a case, so tapping either picks the same mode.
        switch (v.getId()) {
            case R.id.app_path:
            case R.id.path_btn:
                applyMode(0);
                break;
            case R.id.default_path:
            case R.id.default_btn:
                // The Downloads option is ignored unless external storage is mounted, and its radio
                // keeps the saved mode.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    applyMode(1);
                } else {
                    defaultRadio.setChecked(PreferenceUtils.getInt(this, "mode", 0) == 1);
                }
                break;
        }
    }

    /**
     * Other request codes and empty results change nothing. A grant applies mode 1, now passing
     * the permission check; a denial saves mode 0 and checks the app radio.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("baseActivity", "requestCode: %d", requestCode);
        if (requestCode == 1000 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("SettingPathActivity", "got WRITE_EXTERNAL_STORAGE permission");
                applyMode(1);

            } else {
                applyMode(0);
            }
        }
    }
}
