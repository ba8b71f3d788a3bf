package com.mukesh.countrypicker;

/**
 * A country the picker found: its flag drawable.
 */
public class Country_Names {
    /**
     * The drawable id, or 0 when no flag drawable matched the code.
     */
    private final int flag;

    Country_Names(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
