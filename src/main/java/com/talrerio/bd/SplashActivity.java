/*
 * Acts as the launch gate: on every resume it fetches the remote config and then shows a
 * maintenance notice, offers an update for listed versions, or moves on to SignInActivity.
 * getconfig reads the isActive and mustUpdateVersions keys. checkMustUpdate compares the list
 * against the installed versionName from getCurrentVersion. The update dialog's yes button calls
 * updateNowClick, which builds a store link from the appPackage key of HomeActivity.PUBLIC_CONFIG.
 */
package com.talrerio.bd;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    String currentVersion = "";
    TextView underMaintainenceTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        underMaintainenceTV = findViewById(R.id.underMaintainenceTV);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the notice on each resume, so a config that is active again clears it.
        underMaintainenceTV.setVisibility(View.GONE);
        getconfig();
    }

    private void getconfig() {
        Helper.getConfig(new Helper.JsonObjectCallback() {
            @Override
            public void getJsonObject(JsonObject jsonObject, int statusCode) {

                // On any non-OK status nothing happens and the splash stays up until the next
                // resume.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    return;
                }
                // A missing isActive key is treated as active. When inactive, the notice is shown,
                // the shared config is cleared and no navigation happens.
                if (jsonObject.has("isActive")) {
                    boolean isActive = jsonObject.get("isActive").getAsBoolean();
                    if (!isActive) {
                        underMaintainenceTV.setVisibility(View.VISIBLE);
                        HomeActivity.PUBLIC_CONFIG=null;
                        return;
                    }
                }
                if (jsonObject.has("mustUpdateVersions")) {
                    String versions = jsonObject.get("mustUpdateVersions").getAsString();
                    checkMustUpdate(versions);
                } else {
                    startActivity(new Intent(SplashActivity.this, SignInActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * mustUpdateVersions is a comma list of versions that must update. With "1.0,1.1" an installed
     * "1.1" shows the dialog and "1.2" proceeds. Matching ignores case but not spaces, so "1.0,
     * 1.1" does not match "1.1".
     */
    private void checkMustUpdate(String versions) {
        if (versions == null || versions.equals("")) {
            startActivity(new Intent(SplashActivity.this, SignInActivity.class));
            finish();
            return;
        }
        String[] versionArr = versions.split(",");
        // Fills currentVersion; an empty or null result lets the user through rather than blocking
        // them.
        getCurrentVersion();
        if (currentVersion == null || currentVersion.equals("")) {
            startActivity(new Intent(SplashActivity.this, SignInActivity.class));
            finish();
            return;
        }

        boolean isValid = false;
        for (int i = 0; i < versionArr.length; i++) {
            if (currentVersion.equalsIgnoreCase(versionArr[i])) {
                isValid = true;
                break;
            }
        }
        if (isValid) {
            // The dialog has only a yes button, so a listed version is never forwarded to sign-in
            // from here.
            showUpdateDialog();
        } else {
            startActivity(new Intent(SplashActivity.this, SignInActivity.class));
            finish();
        }
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Do you really want to Update?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateNowClick();
                    }
                }).show();
    }

    /**
     * Tries the market: link first and falls back to the web store link if starting it throws;
     * appPackageName stays empty when the config has no appPackage key.
     */
    public void updateNowClick() {
        String appPackageName="";
        if(HomeActivity.PUBLIC_CONFIG.has("appPackage")){
            appPackageName = HomeActivity.PUBLIC_CONFIG.get("appPackage").getAsString();
        }

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Sets currentVersion to the installed versionName, or to null when the package info cannot be
     * read; requireNonNull turns a null into an exception that the catches below absorb.
     */
    private void getCurrentVersion() {
        PackageManager pm = null;
        try {
            pm = getPackageManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = Objects.requireNonNull(pm).getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            currentVersion = Objects.requireNonNull(packageInfo).versionName;
        } catch (Exception e) {
            currentVersion = null;
            e.printStackTrace();
        }
    }
}
