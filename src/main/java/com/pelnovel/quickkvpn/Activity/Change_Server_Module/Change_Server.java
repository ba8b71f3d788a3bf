package com.pelnovel.quickkvpn.Activity.Change_Server_Module;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.countrypicker.Country_Flag_Picker;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.R;

/**
 * Holds the free_server list with a back and a sync control. The picker and the sync dialog are
 * static because free_server and Home_Screen read them.
 */
public class Change_Server extends AppCompatActivity {
    public static Country_Flag_Picker countryFlagPickerScreen;
    public static Dialog dialog_sync;
    public static ProgressBar progress_sync_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker holds this activity as its Context in a static field. Each onCreate replaces
        // it, and it is set before the layout's views are created.
        countryFlagPickerScreen = new Country_Flag_Picker.Builder().with(this).build();
        setContentView(R.layout.activity_change_server);

        findViewById(R.id.back_icon).setOnClickListener(v -> finish());
        // free_server's receiver closes the dialog when the refreshed list arrives.
        findViewById(R.id.sync_icon).setOnClickListener(v -> {
            // Each tap makes a new dialog and overwrites both static fields, so only the latest
            // dialog is reachable from elsewhere.
            dialog_sync = new Dialog(this);
            dialog_sync.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_sync.setContentView(R.layout.vpn_disconnecting);
            progress_sync_again = dialog_sync.findViewById(R.id.imageDialog);
            progress_sync_again.setVisibility(View.VISIBLE);
            dialog_sync.show();
            // user_case 2 marks this start as the sync. Splash starts the same service with 1.
            startService(new Intent(this, Api_Response_Service.class).putExtra("user_case", 2));
        });
    }
}
