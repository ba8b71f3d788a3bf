/*
 * Holds one server: its location, the address used for pinging and matching, its type, and the
 * IKEv2 credentials. The Parcel constructor and writeToParcel must read and write the same
 * fourteen values in the same order, and CREATOR rebuilds instances from a Parcel. id,
 * country_name, category and load have setters but no getters.
 */
package com.pelnovel.quickkvpn.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One server of the backend's list. Parcelable for the "free_servers" broadcast, plain fields for
 * Gson, which caches it in the preferences.
 */
public class api_response_pojo implements Parcelable {
    private int id;
    private String country_name;
    /**
     * The English country name that Country_Flag_Picker matches and the rows display; null shows
     * the US flag.
     */
    private String country;
    private String city;
    /**
     * Resolved and pinged by PingUtil, and compared by free_server_adapter to mark the best row.
     */
    private String server_ip;
    private String server_type;
    private int category;
    private int load;
    private String ikev2_ip;
    private String ikev2_cert;
    private String username;
    private String password;
    private String remote_ip;
    /** Set by the ping, for example "12 ms". */
    public String latency_value;

    /**
     * Lets Gson create instances before it sets the fields from JSON.
     */
    public api_response_pojo() {
    }

    /**
     * Reads in exactly writeToParcel's order. Ints and strings are positional, so a new field must
     * be added at the same place in both.
     */
    protected api_response_pojo(Parcel in) {
        id = in.readInt();
        country_name = in.readString();
        country = in.readString();
        city = in.readString();
        server_ip = in.readString();
        server_type = in.readString();
        category = in.readInt();
        load = in.readInt();
        ikev2_ip = in.readString();
        ikev2_cert = in.readString();
        username = in.readString();
        password = in.readString();
        remote_ip = in.readString();
        // Written last, so the ping result survives a trip through a Parcel.
        latency_value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(country_name);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(server_ip);
        dest.writeString(server_type);
        dest.writeInt(category);
        dest.writeInt(load);
        dest.writeString(ikev2_ip);
        dest.writeString(ikev2_cert);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(remote_ip);
        dest.writeString(latency_value);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is set.
        return 0;
    }

    /**
     * Parcelable requires a static field with this name, and the framework looks it up by
     * reflection.
     */
    public static final Creator<api_response_pojo> CREATOR = new Creator<api_response_pojo>() {
        @Override
        public api_response_pojo createFromParcel(Parcel in) {
            return new api_response_pojo(in);
        }

        @Override
        public api_response_pojo[] newArray(int size) {
            // Sized array for Parcel's typed-array reads; its elements start null.
            return new api_response_pojo[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getServer_type() {
        return server_type;
    }

    public void setServer_type(String server_type) {
        this.server_type = server_type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public String getIkev2_ip() {
        return ikev2_ip;
    }

    public void setIkev2_ip(String ikev2_ip) {
        this.ikev2_ip = ikev2_ip;
    }

    public String getIkev2_cert() {
        return ikev2_cert;
    }

    public void setIkev2_cert(String ikev2_cert) {
        this.ikev2_cert = ikev2_cert;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * remote_ip has a getter but no setter, so only a Parcel or reflection fills it.
     */
    public String getRemote_ip() {
        return remote_ip;
    }
}
