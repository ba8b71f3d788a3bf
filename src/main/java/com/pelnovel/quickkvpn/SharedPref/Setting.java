package com.pelnovel.quickkvpn.SharedPref;

/**
 * Remote settings and update info that MyApplication fetches from the backend. The defaults (null,
 * false, 0) mean nothing has been fetched yet.
 */
public class Setting {
    /**
     * About_Activity reads these directly and prints "null" for any not yet fetched.
     */
    public static String company, email, website, contact;
    public static String ad_publisher_id, ad_banner_id, ad_inter_id, ad_native_id;
    public static boolean isAdmobBannerAd, isAdmobInterAd, isAdmobNativeAd;

    public static int version;
    public static String version_name, description, url;

    public static boolean isLogged;
}
