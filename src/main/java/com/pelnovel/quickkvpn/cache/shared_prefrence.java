/*
 * Reads and writes app settings and cached server data as strings in shared preferences, mostly
 * through the SharedPreferences instance held in Splash.global_sharedPreferences. Objects are
 * stored as Gson JSON and read back as api_response_pojo records, one of which, under
 * bestServer_after_calculation, is the chosen best server. getAllServers returns the cached server
 * list and falls back to the in-memory list kept by Api_Response_Service when nothing is stored.
 * Writes, getPreference's read and getAllServers are skipped when the Splash preferences are null.
 */
package com.pelnovel.quickkvpn.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnovel.quickkvpn.Activity.Splash_Module.Splash;
import com.pelnovel.quickkvpn.Background_Service.Api_Response_Service;
import com.pelnovel.quickkvpn.pojo.api_response_pojo;
import com.pelnovel.quickkvpn.pojo.model_from_api_pojo;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.logic.StrongSwanApplication;

public class shared_prefrence {

    /**
     * Last JSON string read by getPreference; because it is static, every caller shares it.
     */
    public static String json_value;
    /**
     * Preference key under which the best server record is stored as JSON.
     */
    public static String bestServer_after_calculation = "metrix_vpn_bestServer_after_calculation";



    /**
     * Replaces a string value in one editor batch, and apply() writes it asynchronously; nothing
     * happens when the Splash preferences are null.
     */
    public static void storeValueToPreference(String preference_key, String preference_value) {
        if (Splash.global_sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferenceEditor = Splash.global_sharedPreferences.edit();
            sharedPreferenceEditor.remove(preference_key);
            sharedPreferenceEditor.putString(preference_key, preference_value);
            sharedPreferenceEditor.apply();
        }
    }

    /**
     * Reads from the separate "ADSDATA" file through the application context, not from the Splash
     * preferences, and returns an empty string when the key is absent.
     */
    public static String getString(String key) {
        SharedPreferences sharedpreferences = StrongSwanApplication.getContext().getSharedPreferences
                ("ADSDATA", Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, "");
    }

    /**
     * Serializes any object with Gson and stores the JSON text; a call whose second argument has
     * static type String picks the other overload and stores the text raw.
     */
    public static void storeValueToPreference(String preference_key, Object preference_value) {
        if (Splash.global_sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferenceEditor = Splash.global_sharedPreferences.edit();
            if (Splash.global_sharedPreferences.contains(preference_key)) {
                sharedPreferenceEditor.remove(preference_key).apply();
            }
            sharedPreferenceEditor.putString(preference_key, new Gson().toJson(preference_value)).apply();
        }
    }

    /**
     * Parses the text as api_response_pojo whatever the key, and returns null when no text is
     * found, the text is empty, or Gson rejects it.
     */
    public static Object getPreference(String preference_key) {
        Gson gson = new Gson();
        Object preference_value = null;
        if (Splash.global_sharedPreferences != null) {
            json_value = Splash.global_sharedPreferences.getString(preference_key, null);
        }
        try {
            if (json_value != null && !json_value.isEmpty()) {preference_value = gson.fromJson(json_value, api_response_pojo.class);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        return preference_value;
    }

    /**
     * A stored record without a server IP counts as no best server, so callers get null for it as
     * well as for a missing key.
     */
    public static api_response_pojo getBestServer_after_calculation() {

        api_response_pojo best_server = (api_response_pojo)getPreference(bestServer_after_calculation);

        if (best_server != null) {
            if (best_server.getServer_ip() == null) {
                return null;
            }
        }
        return best_server;
    }

    /**
     * Prefers the JSON list stored under "My_Cache_List"; an empty stored string or a missing key
     * falls back to Api_Response_Service.response_model_from_api when that list has entries. Any
     * exception, including one from casting the parsed model_from_api_pojo to ArrayList, is
     * printed and the method returns null.
     */
    public static ArrayList<api_response_pojo> getAllServers(){
        try{
        List<api_response_pojo> my_cached_list = null;
        Gson  gson=new Gson();

        if (Splash.global_sharedPreferences != null) {
            SharedPreferences sp = Splash.global_sharedPreferences;
            String json = sp.getString("My_Cache_List", null);
            if (json != null) {
                 if (!json.isEmpty() || !json.equals("")) {
                    my_cached_list = gson.fromJson(json, model_from_api_pojo.class);
                     return (ArrayList<api_response_pojo>) my_cached_list;
                } else if(Api_Response_Service.response_model_from_api != null && !Api_Response_Service.response_model_from_api.isEmpty()) {
                     return Api_Response_Service.response_model_from_api;
                   }
            }else if(Api_Response_Service.response_model_from_api != null && !Api_Response_Service.response_model_from_api.isEmpty()) {
                 return Api_Response_Service.response_model_from_api;
             }
        }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
