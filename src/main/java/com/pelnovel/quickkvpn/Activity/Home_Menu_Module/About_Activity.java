/*
 * Builds one text block from the installed version name and Setting's static company fields.
 * String concatenation prints any field that has not been fetched yet as "null".
 */
package com.pelnovel.quickkvpn.Activity.Home_Menu_Module;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.SharedPref.Setting;

/**
 * The app's name and version, and the company details that the remote settings filled in.
 */
public class About_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // Stays empty when the package lookup fails, so the first line then ends in a trailing
        // space after the app name.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.text)).setText(getString(R.string.app_name) + " " + version
                + "\n\nCompany: " + Setting.company
                + "\nEmail: " + Setting.email
                + "\nWebsite: " + Setting.website
                + "\nContact: " + Setting.contact);
    }
}
