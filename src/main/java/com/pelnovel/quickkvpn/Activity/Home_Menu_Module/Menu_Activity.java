/*
 * Settings menu screen that wires its buttons to actions: the cross icon goes back, the share
 * button opens this app's Play Store page, and the about, privacy and proxy-apps buttons hand off
 * to NavigationUtil.
 */
package com.pelnovel.quickkvpn.Activity.Home_Menu_Module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.utils.NavigationUtil;

public class Menu_Activity extends AppCompatActivity {
    ImageView back_btn;
    Button btn_share;
    Button btn_myAccount, btn_login, btn_aboutUs, btn_privacyPolicy, btn_proxyApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        back_btn = findViewById(R.id.cross_icon);
        btn_myAccount = findViewById(R.id.myAccount);
        btn_share = findViewById(R.id.ic_share);
        btn_aboutUs = findViewById(R.id.aboutUs);
        btn_privacyPolicy = findViewById(R.id.privacyPolicy);
        btn_proxyApps = findViewById(R.id.adinfoButton);
        btn_login = findViewById(R.id.nav_login);

        // The login button's label follows the static Setting.isLogged flag. It is read only once
        // here, so the label does not change if the flag changes while this screen stays open.
        if(Setting.isLogged){
            btn_login.setText("LOGOUT");
        }else{
            btn_login.setText("LOGIN");
        }


        //back
        back_btn.setOnClickListener(v -> {
            // Takes the same path as the system back key, which ends this screen.
            onBackPressed();

        });


        //share
        btn_share.setOnClickListener(v -> {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // Builds the store URL from the running package name and lets any app that handles
            // ACTION_VIEW for that link open it; nothing is sent through a share intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("http://play.google.com/store/apps/details?id=" + appPackageName))));
        });

        btn_aboutUs.setOnClickListener(v -> {
            NavigationUtil.AboutActivity(Menu_Activity.this);
        });

        btn_privacyPolicy.setOnClickListener(v -> {
            NavigationUtil.PrivacyPolicyActivity(Menu_Activity.this);
        });

        btn_proxyApps.setOnClickListener(v -> {
            NavigationUtil.ProxyAppsActivity(Menu_Activity.this);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
