// Stand-in for the mukesh country picker: OnCountryPickerListener.
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
