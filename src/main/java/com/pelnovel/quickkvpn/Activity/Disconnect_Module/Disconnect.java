package com.pelnovel.quickkvpn.Activity.Disconnect_Module;

import com.pelnovel.quickkvpn.Activity.Connection_Module.Connect;
import com.pelnovel.quickkvpn.fragment.Home_Screen;

/**
 * Opened after a disconnect: shows the server left, then Home_Screen's interstitial, when one is
 * loaded. Back returns home.
 */
public class Disconnect extends Connect {

    @Override
    protected void show_state() {
        // Same screen as Connect: only the caption and the ad's source differ.
        show("Disconnected from", Home_Screen.mainInterstitialAd);
    }
}
