/*
 * Exercises the server list screen opened from home: each row's flag, city, latency and best
 * marker, picking a server and the connect it starts, an unknown country after a reopen, and the
 * sync button. Tests inherit phone, launch, launch_connected, read, write, started and flag_of
 * from On_Backend. open_list taps the location layout on a home fragment and keeps the resulting
 * RecyclerView in list, which row_of searches by country name and best marker. pick clicks a row,
 * advances time until Connect is on top, returns home and reads the gateway of the last
 * CharonVpnService intent.
 */
package com.pelnovel.quickkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.quickkvpn.Activity.Change_Server_Module.Change_Server;
import com.pelnovel.quickkvpn.Activity.Connection_Module.Connect;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.fragment.Home_Screen;
import com.pelnovel.quickkvpn.ikev2_connect.VpnProfileControlActivity;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.logic.CharonVpnService;

/** The change server screen, its rows and flags, picking a server, sync. */
@RunWith(RobolectricTestRunner.class)
public class ChangeServerTest extends On_Backend {
    /**
     * Set by open_list; row_of reads only its laid-out children.
     */
    private RecyclerView list;

    private void open_list() {
        open_list(launch(phone));
    }

    private void open_list(Home_Screen home) {
        home.getView().findViewById(R.id.location_address_layout).performClick();
        // phone.run() gives the activity on top after the tap, here the screen holding
        // recyclerView.
        list = phone.run().findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row_of(api_response_pojo server, boolean best) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches when its server_name text equals the country and its best marker's
            // visibility equals best, so two rows with the same name but different markers are
            // told apart.
            if (text(row, R.id.server_name).equals(server.getCountry())
                    && (row.findViewById(R.id.server_best).getVisibility() == View.VISIBLE) == best) {
                return row;
            }
        }
        // null when no laid-out row matches; callers then fail on the null.
        return null;
    }

    /** Picks a row and comes back home connected; gives the gateway connected to. */
    private String pick(View row) {
        row.performClick();
        phone.run();
        // 600 ms and then 200 ms of simulated time pass, and Connect is expected on top after the
        // second step.
        phone.later(Duration.ofMillis(600));
        assertTrue(phone.later(Duration.ofMillis(200)) instanceof Connect);
        phone.back();
        // The last CharonVpnService intent is the newest connect, so its gateway extra tells which
        // server was used.
        List<android.content.Intent> connects = started(phone, CharonVpnService.class);
        return connects.get(connects.size() - 1).getStringExtra("gateway");
    }

    private String home_text(int id) {
        return ((TextView) phone.home().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void the_list_shows_each_server_with_its_flag_city_and_latency_and_marks_the_best() {
        open_list();
        List<api_response_pojo> servers = Api_Response_Service.response_model_from_api;
        api_response_pojo best = shared_prefrence.getBestServer_after_calculation();
        // The count only matches if every server has a laid-out row.
        assertEquals(servers.size(), list.getChildCount());
        for (api_response_pojo server : servers) {
            // The best server is recognised by server_ip, and only its row should show the marker.
            View row = row_of(server, server.getServer_ip().equals(best.getServer_ip()));
            assertEquals(flag_of(server.getCountry()), Phone.drawable((ImageView) row.findViewById(R.id.server_flag)));
            assertEquals(server.getCity(), text(row, R.id.server_city));
            assertEquals(server.latency_value, text(row, R.id.server_latency));
        }
    }

    @Test
    public void picking_a_server_shows_it_on_home_and_connects_to_it() {
        open_list();
        api_response_pojo best = shared_prefrence.getBestServer_after_calculation();
        api_response_pojo other = null;
        for (api_response_pojo server : Api_Response_Service.response_model_from_api) {
            // other ends up as the last non-best server in the list.
            if (!server.getServer_ip().equals(best.getServer_ip())) {
                other = server;
            }
        }
        assertEquals(other.getIkev2_ip(), pick(row_of(other, false)));
        assertEquals(other.getCountry(), home_text(R.id.server_country));
        assertEquals(flag_of(other.getCountry()), Phone.drawable(phone.home().flag_icon));
        // tab_name in the DATA preferences records the path taken: ikev2_connected for a chosen
        // server, and auto_connected for the best one in the next test.
        assertEquals("ikev2_connected", phone.app.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("tab_name", ""));
    }

    @Test
    public void picking_the_best_server_connects_through_the_auto_path() {
        open_list();
        api_response_pojo best = shared_prefrence.getBestServer_after_calculation();
        assertEquals(best.getIkev2_ip(), pick(row_of(best, true)));
        assertEquals(best.getCountry(), home_text(R.id.server_country));
        assertEquals("auto_connected", phone.app.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("tab_name", ""));
    }

    @Test
    public void picking_the_best_server_while_connected_opens_connect_once_and_stays_on_it() {
        open_list(launch_connected(phone));
        api_response_pojo best = shared_prefrence.getBestServer_after_calculation();
        // Counted before the click, so the assertions check that exactly one more Connect screen
        // and one more profile activity start.
        int connect_screens = started(phone, Connect.class).size();
        int profiles = started(phone, VpnProfileControlActivity.class).size();
        row_of(best, true).performClick();
        phone.run();
        // Twelve one-second steps give any repeated or timed connect the chance to start a second
        // screen, which the counts would catch.
        for (int second = 0; second < 12; second++) {
            phone.later(Duration.ofSeconds(1));
        }
        assertEquals(connect_screens + 1, started(phone, Connect.class).size());
        assertEquals(profiles + 1, started(phone, VpnProfileControlActivity.class).size());
        List<android.content.Intent> connects = started(phone, CharonVpnService.class);
        assertEquals(best.getIkev2_ip(), connects.get(connects.size() - 1).getStringExtra("gateway"));
    }

    @Test
    public void after_reopening_the_app_an_unknown_country_shows_the_us_flag_in_its_row_and_on_home_with_one_toast() throws Exception {
        // Launching and backing out leaves the app, so the fresh launch in open_list reads the
        // changed server answer.
        launch(phone);
        phone.back();
        JSONObject servers = read("get_servers");
        JSONObject atlantis = new JSONObject(servers.getJSONArray("servers").getJSONObject(0).toString());
        // Copies the first server as a new entry with server_id 9, host name Atlantis and an IP
        // under .invalid, a reserved domain that never resolves.
        servers.getJSONArray("servers").put(atlantis.put("server_id", 9).put("HostName", "Atlantis").put("IP", "no-answer.invalid"));
        write("get_servers", servers);
        open_list();
        // The new entry is expected at index 3, after the three servers of the unchanged answer.
        api_response_pojo unknown = Api_Response_Service.response_model_from_api.get(3);
        View row = row_of(unknown, false);
        assertEquals(R.drawable.flag_us, Phone.drawable((ImageView) row.findViewById(R.id.server_flag)));
        pick(row);
        // One toast in total for the unknown country, across both the row and home.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("USA_2", home_text(R.id.server_country));
        assertEquals(R.drawable.flag_us, Phone.drawable(phone.home().flag_icon));
    }

    @Test
    public void sync_refreshes_the_list_and_closes_its_dialog_when_the_list_arrives() {
        open_list();
        // Clearing the static list makes the arrival of a fresh list observable; the sync dialog
        // is expected to stay up until then.
        Api_Response_Service.response_model_from_api = null;
        phone.top().findViewById(R.id.sync_icon).performClick();
        assertTrue(Change_Server.dialog_sync.isShowing());
        // Runs the pending services so the refresh can happen; await then polls up to 10000 ms for
        // the dialog to close.
        phone.run_services();
        assertTrue(phone.await(() -> !Change_Server.dialog_sync.isShowing(), 10000));
        assertEquals(3, Api_Response_Service.response_model_from_api.size());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
