/*
 * Each method starts one settings screen from the given context with an explicit intent. From a
 * non-activity context, startActivity needs FLAG_ACTIVITY_NEW_TASK, which these intents do not
 * set.
 */
package com.pelnovel.quickkvpn.utils;

import android.content.Context;
import android.content.Intent;

import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.About_Activity;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Privacy_Policy_Activity;
import com.pelnovel.quickkvpn.Activity.Home_Menu_Module.Proxy_Apps_Activity;

/**
 * Opens the settings menu's screens.
 */
public class NavigationUtil {

    public static void AboutActivity(Context context) {
        context.startActivity(new Intent(context, About_Activity.class));
    }

    public static void PrivacyPolicyActivity(Context context) {
        context.startActivity(new Intent(context, Privacy_Policy_Activity.class));
    }

    /**
     * Opens the screen whose choices VpnProfileControlActivity reads.
     */
    public static void ProxyAppsActivity(Context context) {
        context.startActivity(new Intent(context, Proxy_Apps_Activity.class));
    }
}
