/*
 * Lets the user choose which installed apps the VPN covers. Each switch writes its boolean key as
 * soon as it changes. Each app checkbox moves its package between the ticked and unticked string
 * sets, so after a tick that package sits in exactly one of them. VpnProfileControlActivity reads
 * these same keys when it builds a profile.
 */
package com.pelnovel.quickkvpn.Activity.Home_Menu_Module;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.fragment.Home_Screen;

import java.util.HashSet;
import java.util.Set;

/**
 * The installed apps, one tick each, and the two switches; VpnProfileControlActivity hands the
 * choice to the VPN profile. Everything is saved in the "DATA" preferences as it changes.
 */
public class Proxy_Apps_Activity extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_apps);
        sharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);

        // These defaults match VpnProfileControlActivity's reads: all apps enabled is true, and
        // exclude this app is false.
        bind_switch(findViewById(R.id.enabled_all), Home_Screen.PREF_ENABLED_ALL, true);
        bind_switch(findViewById(R.id.exclude_this_app), Home_Screen.PREF_EXCLUDE_THIS_APP, false);

        LinearLayout apps = findViewById(R.id.apps);
        Set<String> ticked = sharedPreferences.getStringSet(Home_Screen.TICKED_APP_PACKAGES, new HashSet<>());
        // Flag 0 lists the installed applications, system apps included. Each gets one checkbox,
        // checked when its package is already in the stored ticked set.
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            CheckBox box = new CheckBox(this);
            box.setText(app.loadLabel(getPackageManager()) + "\n" + app.packageName);
            box.setChecked(ticked.contains(app.packageName));
            box.setOnCheckedChangeListener((button, checked) -> tick(app.packageName, checked));
            apps.addView(box);
        }
    }

    private void bind_switch(CompoundButton button, String key, boolean default_value) {
        button.setChecked(sharedPreferences.getBoolean(key, default_value));
        button.setOnCheckedChangeListener((b, checked) -> sharedPreferences.edit().putBoolean(key, checked).apply());
    }

    private void tick(String packageName, boolean checked) {
        // Both sets are copied because the instance getStringSet returns must not be modified.
        // Editing it in place can leave the stored value unchanged.
        Set<String> ticked = new HashSet<>(sharedPreferences.getStringSet(Home_Screen.TICKED_APP_PACKAGES, new HashSet<>()));
        Set<String> unticked = new HashSet<>(sharedPreferences.getStringSet(Home_Screen.UNTICKED_APP_PACKAGES, new HashSet<>()));
        if (checked) {
            ticked.add(packageName);
            unticked.remove(packageName);
        } else {
            unticked.add(packageName);
            ticked.remove(packageName);
        }
        sharedPreferences.edit().putStringSet(Home_Screen.TICKED_APP_PACKAGES, ticked)
                .putStringSet(Home_Screen.UNTICKED_APP_PACKAGES, unticked).apply();
    }
}
