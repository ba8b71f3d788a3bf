package com.pelnovel.quickkvpn.Activity.Splash_Module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Home_Menu;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;

/**
 * The launcher: opens the store that cache/shared_prefrence uses, starts the server list fetch and
 * opens the home screen.
 */
public class Splash extends AppCompatActivity {
    public static SharedPreferences global_sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so the field is set before the service and the home screen below are
        // started.
        global_sharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);
        startService(new Intent(this, Api_Response_Service.class).putExtra("user_case", 1));
        startActivity(new Intent(this, Home_Menu.class));
        // Finished, so back from the home screen leaves the app instead of coming back here.
        finish();
    }
}
