package com.mukesh.countrypicker;

import android.content.Context;

import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;

import java.util.Locale;

/**
 * Knows every ISO country by its English name; each country's flag is the drawable "flag_" and its
 * lower-case code, for example flag_us.
 */
public class Country_Flag_Picker {
    private final Context context;

    private Country_Flag_Picker(Builder builder) {
        context = builder.context;
    }

    /**
     * Matches the whole name, ignoring case; null for an unknown name.
     */
    public Country_Names getCountryByName(String name) {
        // Names are compared in English whatever the device locale, so a name in another language
        // finds nothing. A null name matches nothing and gives null.
        for (String code : Locale.getISOCountries()) {
            String country = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            if (country.equalsIgnoreCase(name)) {
                // ROOT keeps an "I" in a code lower-casing to "i" under any default locale.
                // getIdentifier gives 0 when no such drawable exists.
                int flag = context.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
                return new Country_Names(flag);
            }
        }
        return null;
    }

    public static class Builder {
        private Context context;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The app shows no picker dialog, so nothing is ever selected to call the listener back.
         */
        public Builder listener(Country_Picker_Listener_Interface listener) {
            return this;
        }

        public Country_Flag_Picker build() {
            return new Country_Flag_Picker(this);
        }
    }
}
