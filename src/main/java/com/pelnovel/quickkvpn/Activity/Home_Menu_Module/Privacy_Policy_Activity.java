/*
 * Shows the privacy policy string resource in the same single-text layout, activity_text, that
 * About_Activity fills.
 */
package com.pelnovel.quickkvpn.Activity.Home_Menu_Module;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnovel.quickkvpn.R;

public class Privacy_Policy_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.privacy_policy);
    }
}
