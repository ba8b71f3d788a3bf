/*
 * Callback that receives the Country_Names a picker selection produced.
 */
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country_Names;

public interface Country_Picker_Listener_Interface {
    void onSelectCountry(Country_Names country);
}
