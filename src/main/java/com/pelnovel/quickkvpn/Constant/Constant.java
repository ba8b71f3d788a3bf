package com.pelnovel.quickkvpn.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide constants. The backend's api.php address is one setting, the system property
 * "quickkvpn.api", so a run can point the app at another machine; every request URL takes its
 * base from it.
 */
public class Constant {
    public static final String API_URL = System.getProperty("quickkvpn.api", "https://backend.example/app/api.php");
    /**
     * Fixed when the class loads, so the property must be set before Constant is first used.
     */
    public static final String SERVER_URL = API_URL + "?action=get_servers";

    /**
     * Starts set, so the first home screen of a run connects once; get_current_tab_value clears it.
     */
    public static boolean isEnableAutoConnect = true;

    /**
     * format is a SimpleDateFormat pattern, applied in the default locale and time zone, with a
     * new formatter on every call.
     */
    public static String millisToDateString(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }
}
