/*
 * Covers the home fragment: what it shows on launch, a one-tap connect and the traffic readout, a
 * server certificate that fails to parse, and the fallback when no server answers. It also covers
 * a missing network, the disconnect prompt and the one-time auto-connect. Each test launches
 * through On_Backend's helpers and acts on home's views with tap, which clicks and then runs the
 * phone. phone.later advances simulated time so delayed screens and the once-a-second traffic
 * sample happen. started(phone, class) reads back the started intents to see which gateway or
 * server reached the VPN side.
 */
package com.pelnovel.quickkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovel.quickkvpn.Activity.Connection_Module.Connect;
import com.pelnovel.quickkvpn.Activity.Disconnect_Module.Disconnect;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.SharedPref.Setting;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.fragment.Home_Screen;
import com.pelnovel.quickkvpn.ikev2_connect.VpnProfileControlActivity;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.strongswan.android.logic.VpnStateService;

/** The home screen, connect and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends On_Backend {

    private String text(int id) {
        return ((TextView) phone.home().getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        phone.home().getView().findViewById(id).performClick();
        phone.run();
    }

    @Test
    public void home_shows_the_best_server_its_state_the_update_dialog_and_the_banner() {
        Home_Screen home = launch(phone);
        String country = shared_prefrence.getBestServer_after_calculation().getCountry();
        assertEquals(country, text(R.id.server_country));
        assertEquals(flag_of(country), Phone.drawable(home.flag_icon));
        assertEquals("Not Connected", text(R.id.play));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Version Name " + Setting.version_name, ((TextView) update.findViewById(R.id.t2)).getText().toString());
        // The host activity's banner container holds exactly one ad view once home is up.
        assertEquals(1, ((ViewGroup) phone.top().findViewById(R.id.banner)).getChildCount());
    }

    @Test
    public void a_tap_connects_to_the_best_server_and_home_shows_the_traffic() {
        launch(phone);
        api_response_pojo best = shared_prefrence.getBestServer_after_calculation();
        tap(R.id.home_fragment_icon);
        assertEquals("Connecting", text(R.id.play));
        // Connect opens after a short delay, so 200 ms are advanced before checking the top
        // activity.
        assertTrue(phone.later(Duration.ofMillis(200)) instanceof Connect);
        assertEquals(best.getCountry(), ((TextView) phone.top().findViewById(R.id.country)).getText().toString());
        assertEquals(best.getIkev2_ip(), started(phone, org.strongswan.android.logic.CharonVpnService.class).get(0).getStringExtra("gateway"));

        phone.back();
        assertEquals("Connected", text(R.id.play));
        // Totals of 5000 received and 300 sent bytes show as 4 KBs down and 300 bytes up on the
        // next sample. 4 KBs matches 5000 / 1024 = 4.88 with the fraction dropped.
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(300);
        phone.later(Duration.ofSeconds(1));
        assertEquals("4 KBs", text(R.id.down_speed) + text(R.id.down_speed_type));
        assertEquals("300 bytes", text(R.id.upload_speed) + text(R.id.upload_speed_type));
    }

    @Test
    public void home_shown_again_while_connected_shows_the_traffic_of_the_last_second() {
        launch_connected(phone);
        // Home is shown twice more by opening and leaving the menu, to check that re-shown home
        // screens still report only the last second.
        for (int shown = 0; shown < 2; shown++) {
            tap(R.id.menu_icon);
            phone.back();
        }
        // 10 << 20 is 10485760 bytes (10 MiB) and shows as 10 MBs. Adding 4096 bytes over the next
        // second then shows 4 KBs, so the readout is the difference since the previous sample, not
        // the total.
        ShadowTrafficStats.setTotalRxBytes(10 << 20);
        phone.later(Duration.ofSeconds(1));
        assertEquals("10 MBs", text(R.id.down_speed) + text(R.id.down_speed_type));
        ShadowTrafficStats.setTotalRxBytes((10 << 20) + 4096);
        phone.later(Duration.ofSeconds(1));
        assertEquals("4 KBs", text(R.id.down_speed) + text(R.id.down_speed_type));
    }

    @Test
    public void an_unparsable_certificate_never_connects_and_the_timeout_tries_a_server_from_the_list() {
        launch(phone);
        api_response_pojo broken = shared_prefrence.getBestServer_after_calculation();
        // The PEM block's body is not a valid certificate; storing it back over the cached best
        // server makes the tap use it.
        broken.setIkev2_cert("-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----");
        shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, broken);
        tap(R.id.home_fragment_icon);
        // The unparsable certificate leaves the VPN state at PEER_AUTH_FAILED.
        assertEquals(VpnStateService.ErrorState.PEER_AUTH_FAILED, phone.vpnStateService.getErrorState());
        // Nothing opens within 9800 ms. After 500 ms more (10300 in all) the timeout has passed
        // and a server from the list is tried, which opens Connect 200 ms later.
        assertFalse(phone.later(Duration.ofMillis(9800)) instanceof Connect);

        phone.later(Duration.ofMillis(500));
        assertTrue(phone.later(Duration.ofMillis(200)) instanceof Connect);
        assertTrue(VpnProfileControlActivity.isConnected());
        // The best server stored afterwards holds a certificate that convertCert can parse.
        assertTrue(Home_Screen.convertCert(shared_prefrence.getBestServer_after_calculation().getIkev2_cert()) != null);
    }

    @Test
    public void with_no_best_server_a_tap_connects_to_the_austria_server_of_the_list() throws Exception {
        JSONObject servers = read("get_servers");
        JSONArray list = servers.getJSONArray("servers");
        for (int i = 0; i < list.length(); i++) {
            // Every server gets an IP under the reserved .invalid domain, so none answers and no
            // best server is found; the second entry is then renamed Austria.
            list.getJSONObject(i).put("IP", "no-answer-" + i + ".invalid");
        }
        list.getJSONObject(1).put("HostName", "Austria");
        write("get_servers", servers);
        launch(phone);
        tap(R.id.home_fragment_icon);
        // The Best_server_Strong_Swan extra carries the Austria entry's IP, no-answer-1.invalid.
        assertEquals("no-answer-1.invalid", started(phone, VpnProfileControlActivity.class).get(0).getStringExtra("Best_server_Strong_Swan"));
    }

    @Test
    public void without_a_network_a_tap_says_internet_is_required() {
        // tab_name is preset to ikev2_connected before launch; the assertions expect the tap to
        // stop at the network check anyway.
        phone.app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("tab_name", "ikev2_connected").commit();
        launch(phone);
        // A null active network info makes the device look offline.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.home_fragment_icon);
        assertEquals("Internet Is Required..!!", ShadowToast.getTextOfLatestToast());
        assertTrue(started(phone, VpnProfileControlActivity.class).isEmpty());
    }

    @Test
    public void a_tap_while_connected_asks_first_cancel_keeps_it_and_disconnect_brings_it_down() {
        launch_connected(phone);

        tap(R.id.home_fragment_icon);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to disconnect?", shadowOf(ask).getTitle());
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ad_headline).getVisibility());
        // The negative button keeps the connection; the positive one, below, opens Disconnect and
        // brings the VPN down.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.run();
        assertTrue(VpnProfileControlActivity.isConnected());

        tap(R.id.home_fragment_icon);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.run() instanceof Disconnect);
        assertFalse(VpnProfileControlActivity.isConnected());
        assertEquals("Disconnected from", ((TextView) phone.top().findViewById(R.id.state)).getText().toString());
        phone.back();
        assertEquals("Not Connected", text(R.id.play));
    }

    @Test
    public void the_first_home_screen_of_a_run_connects_once_by_itself() {
        // The static flag is set before launch so the first home screen connects by itself.
        Constant.isEnableAutoConnect = true;
        launch(phone);
        assertTrue(phone.later(Duration.ofMillis(200)) instanceof Connect);
        phone.back();
        // Eleven more seconds pass to show that no second connect starts; exactly one
        // VpnProfileControlActivity is expected.
        phone.later(Duration.ofSeconds(11));
        assertEquals(1, started(phone, VpnProfileControlActivity.class).size());
        assertEquals("Connected", text(R.id.play));
    }
}
