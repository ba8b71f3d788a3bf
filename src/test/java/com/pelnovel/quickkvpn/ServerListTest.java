package com.pelnovel.quickkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Api_Response_Service as Splash and the sync start it. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest extends On_Backend {
    /**
     * Every "free_servers" broadcast since this test's phone was made, oldest first; counting them
     * shows which launches broadcast.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen_to_free_servers() {
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("free_servers"));
    }

    private static int latency(api_response_pojo server) {
        // Latency is kept as text such as "42 ms", which gives 42.
        return Integer.parseInt(server.latency_value.replace(" ms", ""));
    }

    private static List<String> ips(List<api_response_pojo> servers) {
        List<String> ips = new ArrayList<>();
        for (api_response_pojo server : servers) {
            ips.add(server.getServer_ip());
        }
        return ips;
    }

    @Test
    public void the_fastest_server_is_kept_cached_and_broadcast_with_the_list() throws Exception {
        JSONObject servers = read("get_servers");
        // A .invalid host never answers, so this server should get the worst latency and never be
        // picked as best.
        servers.getJSONArray("servers").getJSONObject(0).put("IP", "no-answer.invalid");
        write("get_servers", servers);
        launch(phone);

        assertEquals(1, broadcasts.size());
        api_response_pojo best = broadcasts.get(0).getParcelableExtra("bestServer");
        ArrayList<api_response_pojo> all = broadcasts.get(0).getParcelableArrayListExtra("allServers");
        assertEquals(3, all.size());
        // The unanswered server stays first in the list, marked 10000 ms.
        assertEquals(10000, latency(all.get(0)));
        assertNotEquals("no-answer.invalid", best.getServer_ip());
        for (api_response_pojo server : all) {
            assertTrue(latency(best) <= latency(server));
        }
        assertEquals(best.getServer_ip(), shared_prefrence.getBestServer_after_calculation().getServer_ip());
        assertEquals(ips(all), ips(shared_prefrence.getAllServers()));
    }

    @Test
    public void a_failed_request_or_an_empty_answer_uses_the_cached_list() throws Exception {
        launch(phone);
        List<String> cached = ips(shared_prefrence.getAllServers());
        // Requests now fail to connect; the finally starts the backend again so the rest of the
        // class still has one.
        stop_backend();
        try {
            phone.launch(() -> !Api_Response_Service.response_model_from_api.isEmpty());
            assertEquals(cached, ips(Api_Response_Service.response_model_from_api));
        } finally {
            start_backend();
        }
        // An empty body this time, not a failed request.
        write("get_servers", "");
        phone.launch(() -> !Api_Response_Service.response_model_from_api.isEmpty());
        assertEquals(cached, ips(Api_Response_Service.response_model_from_api));
        // Neither fallback launch broadcast; the one broadcast is from the first launch.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void a_malformed_answer_falls_back_to_the_cached_list_and_broadcasts_it() throws Exception {
        launch(phone);
        List<String> cached = ips(shared_prefrence.getAllServers());
        JSONObject servers = read("get_servers");
        // A server without its certificate makes the whole answer malformed.
        servers.getJSONArray("servers").getJSONObject(1).remove("certificate");
        write("get_servers", servers);
        phone.launch(() -> broadcasts.size() == 2);
        assertEquals(cached, ips(broadcasts.get(1).getParcelableArrayListExtra("allServers")));

        // The sync's refresh path falls back the same way.
        phone.app.startService(new Intent(phone.app, Api_Response_Service.class).putExtra("user_case", 2));
        // user_case 2 picks the refresh path that the sync uses.
        phone.run_services();
        assertTrue(phone.await(() -> broadcasts.size() == 3, 10000));
        assertEquals(cached, ips(Api_Response_Service.response_model_from_api));
    }
}
