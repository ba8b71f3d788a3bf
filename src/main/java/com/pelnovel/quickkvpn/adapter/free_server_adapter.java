/*
 * Binds the server list to rows and turns a tap into a connection request. Each bind looks up the
 * flag through the picker, compares the row's IP with the best server's to show the marker, and
 * wires the click. select stores the tapped server and writes tab_name in the "DATA" preferences.
 * It then broadcasts on one of two actions with different extra keys and finishes the hosting
 * activity.
 */
package com.pelnovel.quickkvpn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mukesh.countrypicker.Country_Flag_Picker;
import com.mukesh.countrypicker.Country_Names;
import com.pelnovel.quickkvpn.R;
import com.pelnovel.quickkvpn.cache.shared_prefrence;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;

import java.util.ArrayList;

/**
 * A row a server: flag, country, city and latency, the best server's row marked. A tap stores the
 * server as the best one, tells Home_Screen through a local broadcast and closes the screen: the
 * marked row connects through the "auto" path, any other row through IKEv2.
 */
public class free_server_adapter extends RecyclerView.Adapter<free_server_adapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<api_response_pojo> servers;
    private final Country_Flag_Picker countryFlagPicker;
    /**
     * Fixed when the adapter is built; a tap never moves the marker, because the activity finishes
     * right after.
     */
    private final api_response_pojo bestServer;

    /**
     * servers may be null (nothing fetched yet) and so may the picker, whose rows then show the US
     * flag.
     */
    public free_server_adapter(Activity activity, ArrayList<api_response_pojo> servers, Country_Flag_Picker countryFlagPicker, api_response_pojo bestServer) {
        this.activity = activity;
        this.servers = servers;
        this.countryFlagPicker = countryFlagPicker;
        this.bestServer = bestServer;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        api_response_pojo server = servers.get(position);
        // With no picker, or a country that matches no ISO English name, country is null and the
        // next line falls back to flag_us.
        Country_Names country = countryFlagPicker != null ? countryFlagPicker.getCountryByName(server.getCountry()) : null;
        holder.flag.setImageResource(country != null ? country.getFlag() : R.drawable.flag_us);
        holder.country.setText(server.getCountry());
        holder.city.setText(server.getCity());
        // Stays null until a ping sets it, and TextView shows null as empty text.
        holder.latency.setText(server.latency_value);
        // Matching is by server IP only. A row with a null IP is never marked, and two rows
        // sharing the best IP would both be marked.
        boolean best = bestServer != null && server.getServer_ip() != null && server.getServer_ip().equals(bestServer.getServer_ip());
        holder.best.setVisibility(best ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> select(server, best));
    }

    private void select(api_response_pojo server, boolean best) {
        // Stored first, so anything that reads the best server after the broadcast sees the tapped
        // one.
        shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, server);
        SharedPreferences.Editor editor = activity.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        Intent intent;
        if (best) {
            editor.putString("tab_name", "auto_connected");
            intent = new Intent("custom-messages_server_ovpn").putExtra("ValueId_ovpn", server.getCountry()).putExtra("protocol_value_vpn", "auto");
        } else {
            editor.putString("tab_name", "ikev2_connected");
            intent = new Intent("custom-messages").putExtra("ValueId2", server.getCountry()).putExtra("protocol_value2", server.getServer_type());
        }
        // apply writes to disk later, but the in-memory preferences already hold tab_name when the
        // broadcast goes out.
        editor.apply();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        // Null servers, meaning nothing has been fetched yet, gives an empty list instead of a
        // crash.
        return servers == null ? 0 : servers.size();
    }

    /**
     * Holds the five row views so that binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView country, city, latency, best;

        ViewHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.server_flag);
            country = view.findViewById(R.id.server_name);
            city = view.findViewById(R.id.server_city);
            latency = view.findViewById(R.id.server_latency);
            best = view.findViewById(R.id.server_best);
        }
    }
}
