/*
 * Checks that the application's onCreate fills the static Setting fields and preloads the
 * interstitial from the backend's settings and update answers. start resets every public Setting
 * field and the interstitial, builds a Phone, calls onCreate again and waits for the fetched
 * values. Each test first starts the backend through On_Backend, and the @After method stops it.
 */
package com.pelnovel.quickkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnovel.quickkvpn.Application_Class.MyApplication;
import com.pelnovel.quickkvpn.SharedPref.Setting;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyApplication.onCreate against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Starts the app again with nothing fetched, against the backend as the test started it; the
     * first start, before the test, found no backend.
     */
    private static void start() throws Exception {
        // Every public Setting field is reset by type: booleans to false, ints to 0, everything
        // else to null. This way a value left from the earlier start cannot satisfy the wait or
        // the assertions.
        for (Field field : Setting.class.getFields()) {
            field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
        }
        MyApplication.mInterstitialAd = null;
        Phone phone = new Phone();
        phone.app.onCreate();
        // Waits at most 10000 ms; assertTrue fails the test if the fields never fill.
        assertTrue(phone.await(() -> Setting.company != null && Setting.version_name != null, 10000));
    }

    @After
    public void stop_backend() {
        On_Backend.stop_backend();
    }

    @Test
    public void start_fills_settings_and_update_info_and_preloads_the_interstitial() throws Exception {
        On_Backend.start_backend();
        start();
        JSONObject settings = On_Backend.read("get_settings");
        JSONObject update = On_Backend.read("get_update");
        assertEquals(settings.getString("company"), Setting.company);
        assertEquals(settings.getString("contact"), Setting.contact);
        assertEquals(settings.getString("interstital_ad_id"), Setting.ad_inter_id);
        assertEquals(settings.getString("admob_native_ad_id"), Setting.ad_native_id);
        assertTrue(Setting.isAdmobInterAd && Setting.isAdmobNativeAd && Setting.isAdmobBannerAd);
        assertEquals(update.getInt("version"), Setting.version);
        assertEquals(update.getString("url"), Setting.url);
        assertNotNull(MyApplication.mInterstitialAd);
    }

    @Test
    public void a_settings_answer_without_a_key_leaves_the_fields_after_it_and_loads_no_interstitial() throws Exception {
        On_Backend.start_backend();
        JSONObject settings = On_Backend.read("get_settings");
        // The assertions expect parsing to stop at the missing key. Email, read before it, is
        // filled; website and the ad fields stay null, and no interstitial is loaded.
        settings.remove("website");
        On_Backend.write("get_settings", settings);
        start();
        assertEquals(settings.getString("email"), Setting.email);
        assertNull(Setting.website);
        assertNull(Setting.ad_inter_id);
        assertFalse(Setting.isAdmobInterAd);
        assertNull(MyApplication.mInterstitialAd);
    }
}
