/*
 * Fetches the VPN server list from Constant.SERVER_URL, pings every server in parallel and reports
 * the fastest one. Work starts only from onStartCommand with a "user_case" extra. Case 1 resets
 * the static lists and calls hit_api when no VPN is connected; any other case calls
 * refreshServersRequest. Both paths parse the JSON into api_response_pojo entries in the static
 * response_model_from_api, and use the list from shared_prefrence when the answer is empty,
 * malformed or fails. multiThreadingPingAll then records the lowest-latency server, stores it and
 * the list in preferences, sends a local "free_servers" broadcast carrying both, and stops the
 * service.
 */
package com.pelnovel.quickkvpn.Background_Service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pelnovel.quickkvpn.Constant.Constant;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.ikev2_connect.VpnProfileControlActivity;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;
import com.pelnovel.quickkvpn.utils.PingUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

public class Api_Response_Service extends JobIntentService implements VpnStateService.VpnStateListener {

    /**
     * Incremented once per startWork call and never reset in this class.
     */
    public static int retry_counter;
    ServiceConnection service_connection;
    SharedPreferences sharedPreferences;
    String ip_name, currentDate;
    /**
     * Static loop index shared by parse_servers and parse_refreshed_servers. After a run it holds
     * the number of servers read, or the index of the entry that failed.
     */
    public static int i;
    public static String cert_Value;
    /**
     * Full server entries with IP, certificate and credentials. This is the list that is pinged,
     * cached and broadcast.
     */
    public static ArrayList<api_response_pojo> response_model_from_api;
    /**
     * Display-only entries filled by parse_server_names: id, names, type, and a fixed category and
     * load.
     */
    public static ArrayList<api_response_pojo> response_array;
    api_response_pojo response_model;
    JSONObject server_object;
    /**
     * Static, so startWork reads the scenario set by the latest start. 1 means a fresh fetch and
     * any other value means a refresh.
     */
    static Integer intentScenario;
    /**
     * Fastest server found by multiThreadingPingAll, written under a lock from the ping threads.
     */
    api_response_pojo bestServer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Refresh path: posts to api_url and rebuilds response_model_from_api from the answer, reusing
     * the existing list object when there is one. Unlike hit_api, it neither resets response_array
     * nor looks up the public IP.
     */
    private void refreshServersRequest(Context context, String api_url) {
        sharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            ip_name = sharedPreferences.getString("ip", "");
        }
        // Each run makes its own queue, so its dispatcher threads are stopped once the answer is in.
        RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, response -> {
            queue.stop();
            // The clear lets parse_refreshed_servers append to an empty list instead of after
            // stale entries.
            count = 0;
            if (response_model_from_api != null) {
                response_model_from_api.clear();
            }
            parse_refreshed_servers(response);
        }, error -> {
            queue.stop();
            // On failure the cached list replaces the current one when a cache exists. This path
            // neither pings nor broadcasts, so "free_servers" receivers get nothing.
            if (shared_prefrence.getAllServers() != null) {
                if (response_model_from_api != null) {
                    response_model_from_api.clear();
                }
                response_model_from_api = shared_prefrence.getAllServers();
            }
            currentDate = Constant.millisToDateString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss");

        }) {
            // No form fields are sent, so the POST body is empty.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        queue.add(stringRequest);
        // The first timeout is 3000 ms with up to 3 retries and a backoff multiplier of 1. Each
        // retry adds the current timeout times the multiplier, so the waits are 3000, 6000, 12000
        // and 24000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int id) {
        // Only this branch starts work. The extra must be an Integer, because the cast throws
        // ClassCastException for any other type.
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("user_case") != null) {
            intentScenario = (Integer) intent.getExtras().get("user_case");
            startWork();
        } else {
            // Without the extra the scenario becomes 1, but startWork is not called, so nothing is
            // fetched.
            intentScenario = 1;
        }

        return super.onStartCommand(intent, flags, id);
    }

    /**
     * Starts a public IP lookup first, then posts to SERVER_URL. The two requests use separate
     * queues, so their answers may arrive in either order. A null context skips the server
     * request.
     */
    public void hit_api(Context context) {
        get_ip();

        if (context != null) {
            String api_url = Constant.SERVER_URL;
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, api_url, response -> {
                queue.stop();
                // An empty body keeps the cached list, without pinging or broadcasting.
                if (response.isEmpty()) {
                    check_cache_data();
                } else {
                    // parse_servers rebuilds response_model_from_api with credentials and
                    // starts the pings; parse_server_names then fills response_array with display
                    // fields only.
                    parse_servers(response);
                    parse_server_names(response);
                }

            }, error -> {
                queue.stop();
                check_cache_data();
            });
            // The first timeout is 5000 ms with up to 3 retries and a multiplier of 3. Each retry
            // adds three times the current timeout, so the waits are 5000, 20000, 80000 and 320000
            // ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 3));
            queue.add(stringRequest);
        }
    }

    /**
     * Replaces the list with the cached one when a cache exists. clear() is called on the current
     * list first, so response_model_from_api must be non-null; startWork ensures this on the case
     * 1 path.
     */
    private void check_cache_data() {

        if (shared_prefrence.getAllServers() != null) {
            response_model_from_api.clear();
            response_model_from_api = shared_prefrence.getAllServers();
        }
    }

    /**
     * Stores the public IP under "ip" through the sharedPreferences field, which startWork sets
     * before hit_api runs. The write is skipped when that field is null.
     */
    public void get_ip() {

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://checkip.amazonaws.com/", response -> {
            queue.stop();

            if (sharedPreferences != null) {
                SharedPreferences.Editor ed = sharedPreferences.edit();
                if (ed != null) {
                    ed.remove("ip").apply();
                    ed.putString("ip", response);
                    ed.apply();
                }
            }
        }, error -> queue.stop());
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Both static lists are cleared without a null check, so they must already exist; startWork
     * creates them on this path. Every key read is required: one missing key throws, ends the loop
     * and hands over to fall_back_to_cached_list. For example, with five servers where the third
     * lacks "password", two entries have been added when the cache is checked, and with no cache
     * those two are pinged.
     */
    private void parse_servers(String response) {
        response_array.clear();

        response_model_from_api.clear();

        try {
            JSONObject result = new JSONObject(response);
            JSONArray serversArray = result.getJSONArray("servers");

            if (serversArray.length() > 0) {
                for (i = 0; i < serversArray.length(); i++) {

                    server_object = serversArray.getJSONObject(i);
                    api_response_pojo p = new api_response_pojo();

                    p.setId(server_object.getInt("server_id"));
                    p.setCountry_name(server_object.getString("HostName"));
                    p.setCountry(server_object.getString("HostName"));
                    p.setCity(server_object.getString("city"));
                    p.setServer_ip(server_object.getString("IP"));
                    p.setServer_type(server_object.getString("type"));
                    // Every server gets category 0 and load 20, whatever the answer holds.
                    p.setCategory(0);
                    p.setLoad(20);


                    // The IKEv2 address is the same "IP" value as server_ip.
                    p.setIkev2_ip(server_object.getString("IP"));
                    p.setIkev2_cert(server_object.getString("certificate"));
                    p.setUsername(server_object.getString("username"));
                    p.setPassword(server_object.getString("password"));
                    response_model_from_api.add(p);
                }
            }
            // An empty "servers" array stops here, with no ping and no broadcast.
            if (response_model_from_api != null && response_model_from_api.size() > 0) {
                multiThreadingPingAll();
            }


        } catch (JSONException ex) {
            ex.printStackTrace();
            fall_back_to_cached_list();
        }


    }

    /**
     * A second pass over the same answer that fills response_array. A null response leaves the
     * list untouched.
     */
    private void parse_server_names(String response) {
        if (response != null) {
            response_array.clear();


            sharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);
            if (sharedPreferences != null) {
                JSONArray serversArray = null;
                try {
                    JSONObject result = new JSONObject(response);

                    serversArray = result.getJSONArray("servers");

                    if (serversArray.length() != 0) {
                        for (int i = 0; i < serversArray.length(); i++) {
                            server_object = serversArray.getJSONObject(i);

                            // A malformed entry is skipped and the rest are still parsed, unlike
                            // parse_servers, where one bad entry stops the whole loop.
                            try {
                                response_model = new api_response_pojo();
                                response_model.setId(server_object.getInt("server_id"));
                                response_model.setCountry_name(server_object.getString("HostName"));
                                response_model.setCountry(server_object.getString("HostName"));
                                response_model.setServer_type(server_object.getString("type"));
                                response_model.setCategory(0);
                                response_model.setLoad(20);


                                response_array.add(response_model);
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Appends each server to response_model_from_api, creating the list when it is null, then
     * pings them. response_array is not touched.
     */
    private void parse_refreshed_servers(String response) {
        JSONArray serversArray = null;
        try {
            JSONObject result = new JSONObject(response);
            serversArray = result.getJSONArray("servers");

            for (i = 0; i < serversArray.length(); i++) {
                JSONObject server_object = serversArray.getJSONObject(i);
                api_response_pojo p = new api_response_pojo();
                p.setId(server_object.getInt("server_id"));
                p.setCountry_name(server_object.getString("HostName"));
                p.setCity(server_object.getString("city"));
                p.setServer_ip(server_object.getString("IP"));
                p.setCategory(0);
                p.setLoad(20);

                p.setCountry(server_object.getString("HostName"));
                p.setIkev2_ip(server_object.getString("IP"));
                p.setIkev2_cert(server_object.getString("certificate"));
                p.setUsername(server_object.getString("username"));
                p.setPassword(server_object.getString("password"));
                p.setServer_type(server_object.getString("type"));

                // The refresh path can run before any list exists, because only case 1 creates the
                // lists in startWork.
                if (response_model_from_api == null) {
                    response_model_from_api = new ArrayList<>();
                }
                response_model_from_api.add(p);

            }
            if (response_model_from_api.size() > 0) {
                multiThreadingPingAll();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fall_back_to_cached_list();
        }
    }

    /**
     * A malformed answer, or a server in it missing a field, leaves the cached list in place of
     * the parsed one, when a list is cached; that list is then pinged and broadcast as a fresh one
     * is.
     */
    private void fall_back_to_cached_list() {
        ArrayList<api_response_pojo> cached = shared_prefrence.getAllServers();
        if (cached != null) {
            response_model_from_api = cached;
        }
        // With no cache, whatever was parsed before the failure is still pinged and broadcast.
        if (response_model_from_api != null && response_model_from_api.size() > 0) {
            multiThreadingPingAll();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // Only records the scenario; no fetch starts from here.
        if (intent.getExtras() != null && intent.getExtras().get("user_case") != null) {
            intentScenario = (Integer) intent.getExtras().get("user_case");
        } else {
            intentScenario = 1;
        }
    }


    private void startWork() {
        retry_counter++;

        service_connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };


        // The preferences field is set here so that get_ip, called through hit_api, can write the
        // IP to it.
        sharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);
        if (sharedPreferences != null) {
            ip_name = sharedPreferences.getString("ip", null);
            if (intentScenario.equals(1)) {

                // No fetch happens while a VPN connection is up. The empty lists are created only
                // when fetching, and parse_servers clears them without null checks.
                if (!VpnProfileControlActivity.isConnected()) {


                    Api_Response_Service.response_model_from_api = new ArrayList<>();
                    Api_Response_Service.response_array = new ArrayList<>();

                    hit_api(this);
                }
            } else {
                // Any scenario other than 1 refreshes from the same SERVER_URL, whether or not a
                // VPN is connected.
                refreshServersRequest(this, Constant.SERVER_URL);
            }
        }

    }


    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array. Gson writes a
     * list as an array, so "[]" for an empty list passes, while "null" for a null list fails both.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void stateChanged() {

    }

    /**
     * Starts at 10000, so any measured ping below that becomes the first best. It belongs to each
     * service instance.
     */
    float lowestPing = 10000;

    int count = 0;

    /**
     * Pings every entry of response_model_from_api concurrently. Once all pings finish, it stores
     * and broadcasts the result on the main thread.
     */
    void multiThreadingPingAll() {
        // The thread count is half the server count, at least 2 and at most 100. For example, 7
        // servers give 3 threads, 1 or 2 servers give 2, and 250 servers give 125, capped to 100.
        int concurrentLimit = response_model_from_api.size() > 2 ? response_model_from_api.size() / 2 : 2;
        // Maximum no of Concurrent connection 100: May cause performance impact
        if (concurrentLimit >= 100) {
            concurrentLimit = 100;
        }
        // Fixed Thread Pool with maximum number of concurrent limit, executor service is service which manage thread execution tasks
        final ExecutorService executor = Executors.newFixedThreadPool(concurrentLimit);

        // Flow total no of servers and return server one by one, flat merge all generated flow in from flow
        Observable.fromIterable(response_model_from_api).flatMap(server -> {
            // Callable pings the server on the executor and returns it with its latency
            Observable<api_response_pojo> observable = Observable.fromCallable(() -> {
                float pingSpeedTime = PingUtil.ping(server);
                // The latency is cut to whole milliseconds for display, so 42.9 becomes "42 ms".
                server.latency_value = String.valueOf((int) pingSpeedTime) + " ms";
                // lowestPing and bestServer are written from several pool threads, so they are
                // compared and set under one lock. lowestPing starts at 10000 and is never reset,
                // so a later run inside the same instance only replaces bestServer with a faster
                // one.
                synchronized (this) {
                    // Inside this lambda, this is the service instance, so every pool thread locks
                    // the same object.
                    if (pingSpeedTime < lowestPing) {
                        lowestPing = pingSpeedTime;
                        bestServer = server;
                    }
                }
                return server;
            }).subscribeOn(Schedulers.from(executor)); // Assign executer thread execution task, observable is set to wait for data emission
            // Apply a timeout only when a global error handler is set
            if (RxJavaPlugins.getErrorHandler() != null) {
                // A ping that runs past 15 seconds then ends the whole stream with an error.
                // onError runs, and nothing is saved or broadcast.
                observable = observable.timeout(15, TimeUnit.SECONDS);
            }

            return observable;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<api_response_pojo>() {
            long start;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                start = System.currentTimeMillis();
            }

            @Override
            public void onNext(@NonNull api_response_pojo server) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On any error the pool is shut down, and the run ends without saving,
                // broadcasting or stopping the service.
                if (executor != null) {
                    executor.shutdown();
                }
            }

            @Override
            public void onComplete() {
                Log.d("PingSpeed", "onComplete: " + (System.currentTimeMillis() - start));
                if (executor != null) {
                    executor.shutdown();
                }
                // Both values are stored before the broadcast goes out, and the service stops
                // itself only after it is sent. bestServer stays null when no ping came in under
                // lowestPing; then nothing is stored for it and the broadcast extra is null.
                saveBestServerInPreferences();
                saveServersListInPreferences();
                Intent intent = new Intent("free_servers");
                intent.putExtra("bestServer", bestServer);
                intent.putParcelableArrayListExtra("allServers", response_model_from_api);
                LocalBroadcastManager.getInstance(Api_Response_Service.this).sendBroadcast(intent);
                stopService(new Intent(Api_Response_Service.this, Api_Response_Service.class));
            }
        });
    }

    private void saveBestServerInPreferences() {
        if (bestServer != null) {
            shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, bestServer);
        }
    }

    /**
     * Serialises the whole list with Gson and stores it under "My_Cache_List" only when the text
     * is a valid JSON object or array.
     */
    private void saveServersListInPreferences() {
        Gson gson = new Gson();
        String servers_json = gson.toJson(response_model_from_api);
        if (servers_json != null && !servers_json.equals("") && !servers_json.isEmpty() && isJSONValid(servers_json)) {
            shared_prefrence.storeValueToPreference("My_Cache_List", servers_json);
        }
    }
}
