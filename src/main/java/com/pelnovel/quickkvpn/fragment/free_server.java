/*
 * Shows the free VPN servers in a RecyclerView by building a free_server_adapter from the static
 * Api_Response_Service.response_model_from_api list, a country flag picker and the best server
 * record. When the view is created, init_list loads the cached server list and stored best server,
 * and the adapter may then be built more than once in the same pass. While the fragment is
 * resumed, a local broadcast receiver listens for "free_servers", rebuilds the adapter with the
 * best server sent in the intent, and closes the sync dialog kept by Change_Server. onResume also
 * reads the payment status from the "DATA" preferences.
 */
package com.pelnovel.quickkvpn.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.quickkvpn.Activity.Change_Server_Module.Change_Server;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.adapter.free_server_adapter;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.ikev2_connect.VpnProfileControlActivity;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;
import com.mukesh.countrypicker.Country_Flag_Picker;
import com.mukesh.countrypicker.Country_Names;
import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;

public class free_server extends Fragment implements Country_Picker_Listener_Interface {
    public RecyclerView change_server_Recyclerview;
    View view;
    SharedPreferences free_sharedPreferences;
    free_server_adapter free_server_adapter;
    /**
     * Activity captured in onAttach; the receiver updates the list only while this is set and the
     * fragment is added.
     */
    public FragmentActivity free_servers_activity;
    public Country_Flag_Picker countryFlagPickerScreen;
    String best_server_city;
    api_response_pojo best_server;
    Country_Names picked_country;
    Typeface Typeface1, Typeface2;
    /**
     * Payment status read in onResume from the "DATA" preferences, false when absent.
     */
    boolean is_paid_payment_for_best_server_check;
    /**
     * Country selections are not acted on; the fragment is passed to the picker builder only as
     * its listener.
     */
    @Override
    public void onSelectCountry(Country_Names country) {

    }

    public free_server() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host only when it is a FragmentActivity.
        if (context instanceof FragmentActivity) {
            free_servers_activity = (FragmentActivity) context;

        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.free_servers,container,false);
        // Must be found before init_list runs, because init_list and show_Server_list_Free use it
        // without a null check.
        change_server_Recyclerview =view.findViewById( R.id.recyclerView);


        // free_sharedPreferences stays null if the fragment has no activity yet; onResume
        // checks for that.
        if (getActivity() != null) {
            free_sharedPreferences= getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);

        }

        init_list();
        // init_list may already have called this; calling it again means the adapter set last is
        // built with a freshly created country picker, even when init_list built one while
        // countryFlagPickerScreen was still null.
        show_Server_list_Free();

        return view;
    }
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * fragment is resumed.
     */
    private final BroadcastReceiver refreshServerBroadcastListener_free_Server =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent filter already limits delivery to "free_servers", but the action
                    // is checked again here, ignoring case.
                    if (intent.getAction() != null &&intent.getAction().equalsIgnoreCase("free_servers")) {

                        if (getActivity() != null) {
                            if (getActivity() != null) {
                                // Best server sent by the broadcaster under the "bestServer"
                                // extra; the cast throws if the extra holds another type.
                                api_response_pojo bestServer = (api_response_pojo) intent.getExtras().get("bestServer");
                                countryFlagPickerScreen = new Country_Flag_Picker.Builder().with(getActivity()).listener(free_server.this).build();
                                // Builds the adapter from the shared static list as it stands when
                                // the broadcast arrives, not from the cached JSON.
                                free_server_adapter = new free_server_adapter(getActivity(), Api_Response_Service.response_model_from_api, countryFlagPickerScreen, bestServer);

                                // View work is done only while the fragment is still added to an
                                // activity.
                                if (free_servers_activity != null && isAdded()) {
                                    if (change_server_Recyclerview != null) {
                                        change_server_Recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        ViewCompat.setNestedScrollingEnabled(change_server_Recyclerview,false);
                                        change_server_Recyclerview.setNestedScrollingEnabled(false);
                                        change_server_Recyclerview.setAdapter(free_server_adapter);
                                    }
                                    if (free_server_adapter != null) {
                                        free_server_adapter.notifyDataSetChanged();
                                    }
                                    // Once the refreshed list is shown, closes the sync dialog and
                                    // hides the progress view that Change_Server keeps in static
                                    // fields.
                                    if (Change_Server.dialog_sync != null) {
                                        if (Change_Server.dialog_sync.isShowing()) {
                                            Change_Server.dialog_sync.dismiss();
                                            Change_Server.progress_sync_again.setVisibility(View.INVISIBLE);

                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            };
    /**
     * Replaces the shared static list with the preference cache when the cache returns a non-empty
     * list; otherwise the existing static list is kept and only its size is logged. Each
     * getAllServers call re-reads and re-parses the stored JSON.
     */
    private void init_list(){
        if (shared_prefrence.getAllServers() != null){
            if(!shared_prefrence.getAllServers().isEmpty() && !shared_prefrence.getAllServers().equals("")){
                Api_Response_Service.response_model_from_api = shared_prefrence.getAllServers();
            }else{
                if (Api_Response_Service.response_model_from_api != null && !Api_Response_Service.response_model_from_api.isEmpty()){
                    Log.d("Response_model",""+ Api_Response_Service.response_model_from_api.size());
                }
            }
        }else{
            if (Api_Response_Service.response_model_from_api != null && !Api_Response_Service.response_model_from_api.isEmpty()){
                Log.d("Response_model_2",""+ Api_Response_Service.response_model_from_api.size());

            }
        }
        // Starts from an empty record, so best_server is non-null for show_Server_list_Free even
        // when no best server is stored.
        best_server = new api_response_pojo();
        try {
            // getBestServer_after_calculation returns null for a missing record or one without a
            // server IP, and it is read from preferences twice here.
            if(getActivity()!=null && shared_prefrence.getBestServer_after_calculation() != null) {
                best_server = shared_prefrence.getBestServer_after_calculation();
                best_server_city = best_server.getCity();
                if (best_server_city != null) {
                    Log.d(getClass().getSimpleName()+":Lowest" , best_server_city);
                    Log.d(getClass().getSimpleName()+":BestServerIP" , best_server.getCity());
                    // Fonts are loaded from assets only when the stored best server has a city.
                    Typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "ptsanswebbold.ttf");
                    Typeface2 = Typeface.createFromAsset(getActivity().getAssets(), "ptsanswebregular.ttf");
                }
            }
        }catch (NullPointerException e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        // With a VPN connection up, the adapter is built here directly; countryFlagPickerScreen
        // may still be null on the first call, since only show_Server_list_Free and the receiver
        // assign it. Otherwise show_Server_list_Free builds the adapter together with a new
        // picker.
        if (VpnProfileControlActivity.isConnected()) {
            free_server_adapter = new free_server_adapter(getActivity(),Api_Response_Service.response_model_from_api,countryFlagPickerScreen,best_server);
            change_server_Recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
            ViewCompat.setNestedScrollingEnabled(change_server_Recyclerview,false);
            change_server_Recyclerview.setAdapter(free_server_adapter);
            if(free_server_adapter!=null) {
                free_server_adapter.notifyDataSetChanged();
                change_server_Recyclerview.invalidate();
            }
        }else {
            show_Server_list_Free();
        }
    }

    /**
     * Builds a new country picker and a new adapter over the static server list on each call,
     * replacing any adapter already set; it does nothing without an attached activity or with a
     * null best_server.
     */
    private void show_Server_list_Free(){
        if(getActivity()!=null) {
            countryFlagPickerScreen = new Country_Flag_Picker.Builder().with(getActivity()).listener(this).build();
            picked_country  = countryFlagPickerScreen.getCountryByName("");

            if (best_server!=null){
                free_server_adapter = new free_server_adapter(getActivity(), Api_Response_Service.response_model_from_api, countryFlagPickerScreen, best_server);
                change_server_Recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
                ViewCompat.setNestedScrollingEnabled(change_server_Recyclerview,false);
                if(free_server_adapter!=null) {
                    change_server_Recyclerview.setAdapter(free_server_adapter);
                    free_server_adapter.notifyDataSetChanged();
                    change_server_Recyclerview.invalidate();
                }
            }}

    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ONresume_free" , "free_servers");
        if (getActivity() != null) {
            if (free_sharedPreferences != null) {
                is_paid_payment_for_best_server_check = free_sharedPreferences.getBoolean("payment_status", false);
            }
            // Registered with the activity's LocalBroadcastManager, so only broadcasts sent
            // through that manager inside the app arrive.
            LocalBroadcastManager.getInstance(getActivity()).
                    registerReceiver(refreshServerBroadcastListener_free_Server, new IntentFilter("free_servers"));
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Stops list updates while the fragment is not in the foreground.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshServerBroadcastListener_free_Server);
        }

    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // A second unregister after onPause finds no receiver to remove and does nothing.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshServerBroadcastListener_free_Server);
        }
    }
}
