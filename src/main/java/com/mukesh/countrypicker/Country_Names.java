package com.mukesh.countrypicker;

/**
 * A country the picker knows: its English name and flag drawable.
 */
public class Country_Names {
    private final String name;
    private final int flag;

    Country_Names(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
