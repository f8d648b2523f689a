// Stand-in for the mukesh country picker: Country, with a flag drawable id.
package com.mukesh.countrypicker;

public class Country {
    private final int flag;

    Country(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
