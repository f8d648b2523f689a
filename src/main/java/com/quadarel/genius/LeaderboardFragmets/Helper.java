/*
 * Turns numbers into short labels with a magnitude suffix. nFormatter scales a double by the
 * largest power of a thousand it reaches and trims trailing zeros. formatNumber does the same for
 * an int, with one rounded decimal and only the K or M suffix.
 */
package com.quadarel.genius.LeaderboardFragmets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Helper {
    public String nFormatter(double value, int digits) {
        List<LookupItem> lookup = new ArrayList<>();
        lookup.add(new LookupItem(1d, ""));
        lookup.add(new LookupItem(1e3, "k"));
        lookup.add(new LookupItem(1e6, "M"));
        lookup.add(new LookupItem(1e9, "G"));
        lookup.add(new LookupItem(1e12, "T"));
        lookup.add(new LookupItem(1e15, "P"));
        lookup.add(new LookupItem(1e18, "E"));

        LookupItem item = null;
        // Scanning from the largest unit down makes the first match the biggest unit not above
        // value. Below 1, including 0 and negatives, nothing matches and the result is "0".
        for (int i = lookup.size() - 1; i >= 0; i--) {
            if (value >= lookup.get(i).getValue()) {
                item = lookup.get(i);
                break;
            }
        }
        if (item != null) {
            // With digits 2, 1234 gives 1.23 and then 1.23k. 2000 gives 2.00, the regex strips
            // .00, and the result is 2k.
            return String
                    .format("%." + digits + "f", value / item.getValue())
                    .replaceAll("\\.0+$|(\\.[0-9]*[1-9])0+$", "$1") + item.getSymbol();
        } else return "0";
    }

    public static String formatNumber(int number) {
        if (number >= 1000 && number < 1000000) { // thousands
            // HALF_DOWN works on the exact decimal: 1550 gives 1.55 and then 1.5K. 999999 gives
            // 1000.0, which English grouping renders as 1,000K.
            double k = BigDecimal.valueOf(number / 1000d).setScale(1, RoundingMode.HALF_DOWN).floatValue();
            return NumberFormat.getInstance(Locale.ENGLISH).format(k) + "K";
        } else if (number < 1000) {  // less than 1000
            return String.valueOf(number);
        } else {  // 1000000 or more, in millions
            // The float widening adds tiny tails such as 1.1000000238, but NumberFormat's default
            // of three fraction digits shows 2500000 as 2.5M.
            double millions = BigDecimal.valueOf(number / 1000000d).setScale(1, RoundingMode.HALF_DOWN).floatValue();
            return NumberFormat.getInstance(Locale.ENGLISH).format(millions) + "M";
        }
    }

    /**
     * Pairs a scale factor with the suffix that nFormatter appends after dividing by it.
     */
    static class LookupItem {
        private double value;
        private String symbol;

        public LookupItem(double value, String symbol) {
            this.value = value;
            this.symbol = symbol;
        }

        public double getValue() {
            return value;
        }

        public String getSymbol() {
            return symbol;
        }
    }
}
