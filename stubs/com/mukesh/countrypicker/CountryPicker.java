// Stand-in for the mukesh country picker: CountryPicker, used only to look up a country; every flag is the app's drawable flag_placeholder.
package com.mukesh.countrypicker;

import android.content.Context;

public class CountryPicker {
    private final Context context;

    private CountryPicker(Context context) {
        this.context = context;
    }

    public Country getCountryByISO(String countryIsoCode) {
        return new Country(context.getResources().getIdentifier("flag_placeholder", "drawable", context.getPackageName()));
    }

    public static class Builder {
        private Context context;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(context);
        }
    }
}
