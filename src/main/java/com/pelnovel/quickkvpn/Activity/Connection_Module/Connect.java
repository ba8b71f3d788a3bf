/*
 * Shows the outcome for the stored best server: a state text, the country's flag and name, and
 * then an interstitial ad when one is passed in. onCreate sets the layout before calling
 * show_state, so the views that show fills exist. Subclasses override show_state to pass their own
 * text and ad into show.
 */
package com.pelnovel.quickkvpn.Activity.Connection_Module;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mukesh.countrypicker.Country_Flag_Picker;
import com.mukesh.countrypicker.Country_Names;
import com.pelnovel.quickkvpn.Application_Class.MyApplication;
import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;

/**
 * Opened once connected: shows the server, then the interstitial MyApplication preloaded, when one
 * is loaded. Back returns home.
 */
public class Connect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        show_state();
    }

    /**
     * Hook called from onCreate; Disconnect overrides it to pass its own text and ad.
     */
    protected void show_state() {
        show("Connected to", MyApplication.mInterstitialAd);
    }

    protected void show(String state, InterstitialAd interstitialAd) {
        ((TextView) findViewById(R.id.state)).setText(state);
        api_response_pojo server = shared_prefrence.getBestServer_after_calculation();
        if (server != null) {
            // A null country, or one that matches no English ISO country name, yields null here,
            // so the US flag is shown. For example, "Germany" matches code DE, which gives
            // drawable flag_de.
            Country_Names country = new Country_Flag_Picker.Builder().with(this).build().getCountryByName(server.getCountry());
            ((ImageView) findViewById(R.id.flag)).setImageResource(country != null ? country.getFlag() : R.drawable.flag_us);
            ((TextView) findViewById(R.id.country)).setText(server.getCountry());
        }
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }
}
