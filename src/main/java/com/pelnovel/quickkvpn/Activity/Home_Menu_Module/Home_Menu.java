/*
 * Main portrait screen that hosts a drawer layout and, on a fresh start, places the Home_Screen
 * fragment into the frame_menu container. onCreate loads two bundled fonts and reads the stored
 * "Country_Name" string from the private "DATA" preferences. It calls loadHomeFragment only when
 * there is no saved state, so a recreated activity keeps the fragments the framework restores.
 * Back presses end the whole task affinity rather than popping fragments.
 */
package com.pelnovel.quickkvpn.Activity.Home_Menu_Module;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.fragment.Home_Screen;
import com.mukesh.countrypicker.Country_Names;
import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;

import java.lang.reflect.Field;

public class Home_Menu extends AppCompatActivity implements Country_Picker_Listener_Interface {
    private static final String TAG_HOME = "Quick VPN";
    /**
     * Static, so the value is shared by every instance and outlives any one of them; onCreate
     * resets it to TAG_HOME on a fresh start, and loadHomeFragment uses it as the lookup tag.
     */
    public static String CURRENT_TAG = TAG_HOME;
    public static int navigationItemIndex = 0;
    SharedPreferences Navigation_sharedPreferences;
    String my_country_best;
    ProgressBar progress_home;
    private DrawerLayout drawer_menu;
    Dialog dialog_home_menu;

    Typeface face, face2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_menu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Navigation_sharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Reflection over VERSION_CODES; nothing read in the loop is kept, so nothing here
        // changes app state.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                field.getInt(new Object());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        face = Typeface.createFromAsset(getAssets(), "ptsanswebbold.ttf");
        face2 = Typeface.createFromAsset(getAssets(), "ptsanswebregular.ttf");
        if (Navigation_sharedPreferences != null) {
            my_country_best = Navigation_sharedPreferences.getString("Country_Name", "");

        }
        drawer_menu = findViewById(R.id.drawer_menu);
        if (savedInstanceState == null) {
            navigationItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
    }

    private void loadHomeFragment() {
        // If a fragment already carries CURRENT_TAG, nothing is added and only the drawer is
        // closed.
        Fragment fr = getSupportFragmentManager().findFragmentByTag(CURRENT_TAG);
        if (fr != null) {
            drawer_menu.closeDrawers();
            return;

        }
        // The transaction is skipped once the activity is finishing. commitAllowingStateLoss lets
        // the commit go through even after state was saved, though that change may then be lost on
        // restore.
        if (!isFinishing()) {
            Fragment fragment = Home_Screen.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The replace is recorded on the back stack without a name, but onBackPressed here
            // ends the task instead of popping it.
            transaction.replace(R.id.frame_menu, fragment).addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        drawer_menu.closeDrawers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds a marker entry only when the superclass saved nothing, so the bundle handed back on
        // recreation is never empty.
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
    }

    @Override
    public void onSelectCountry(Country_Names selectedCountry_Data) {
    }


    @Override
    protected void onPause() {


        if (dialog_home_menu != null && dialog_home_menu.isShowing()) {
            dialog_home_menu.dismiss();
            progress_home.setVisibility(View.INVISIBLE);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
        if (dialog_home_menu != null && dialog_home_menu.isShowing()) {
            dialog_home_menu.dismiss();
            progress_home.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity; if it throws, only this activity is finished.
            ActivityCompat.finishAffinity(Home_Menu.this);
        } catch (NullPointerException | IllegalArgumentException e) {
            finish();
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the preferences handle again on each resume; the stored country is not re-read
        // here.
        Navigation_sharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
}
