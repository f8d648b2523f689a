/*
 * Holds a user's id, name, picture, coin, win and match counts, country code and a string list,
 * plus three numbered int slots and three numbered String slots. Each field has a getter and
 * setter, and there is no other logic. The two constructors leave the slots differently: the
 * no-argument one leaves Strings null and ints 0, while the full one sets the three String slots
 * to "" and int_field_2 and int_field_3 to 0.
 */
package com.quadarel.genius.database;

import java.util.ArrayList;

public class UserDetails {
    private String user_id;
    private String user_name;
    private String user_profile_pic;
    private int Coins_from_challenges;
    private int total_coins;
    /**
     * premium is an int, not a boolean; it holds whatever value callers store.
     */
    private int premium;
    private int num_of_wins;
    private int num_of_matches;
    private int kings;
    private String country_code;
    /**
     * Stored by reference in both the constructor and setArrayList, so the caller and this object
     * share one ArrayList.
     */
    private ArrayList<String> arrayList;
    /**
     * Only int_field_1 is a parameter of the full constructor; int_field_2 and int_field_3 always
     * start at 0 there.
     */
    private int int_field_1;
    private int int_field_2;
    private int int_field_3;
    /**
     * The full constructor sets these three to "", but they stay null after the no-argument one,
     * so code that reads them must handle both.
     */
    private String string_field_1;
    private String string_field_2;
    private String string_field_3;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }


    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public void setUser_profile_pic(String user_profile_pic) {
        this.user_profile_pic = user_profile_pic;
    }

    public int getCoins_from_challenges() {
        return Coins_from_challenges;
    }

    public void setCoins_from_challenges(int coins_from_challenges) {
        Coins_from_challenges = coins_from_challenges;
    }

    public int getTotal_coins() {
        return total_coins;
    }

    public void setTotal_coins(int total_coins) {
        this.total_coins = total_coins;
    }

    public int getNum_of_wins() {
        return num_of_wins;
    }

    public void setNum_of_wins(int num_of_wins) {
        this.num_of_wins = num_of_wins;
    }

    public int getKings() {
        return kings;
    }

    public void setKings(int kings) {
        this.kings = kings;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }


    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    public int getInt_field_1() {
        return int_field_1;
    }

    public void setInt_field_1(int int_field_1) {
        this.int_field_1 = int_field_1;
    }

    public int getInt_field_2() {
        return int_field_2;
    }

    public void setInt_field_2(int int_field_2) {
        this.int_field_2 = int_field_2;
    }

    public int getInt_field_3() {
        return int_field_3;
    }

    public void setInt_field_3(int int_field_3) {
        this.int_field_3 = int_field_3;
    }

    public String getString_field_1() {
        return string_field_1;
    }

    public void setString_field_1(String string_field_1) {
        this.string_field_1 = string_field_1;
    }

    public String getString_field_2() {
        return string_field_2;
    }

    public void setString_field_2(String string_field_2) {
        this.string_field_2 = string_field_2;
    }

    public String getString_field_3() {
        return string_field_3;
    }

    public void setString_field_3(String string_field_3) {
        this.string_field_3 = string_field_3;
    }

    /**
     * Leaves every field at its Java default: the Strings and the list null, and the ints 0.
     */
    public UserDetails() {

    }

    /**
     * The argument order differs from the field order: country_code comes third, before
     * user_profile_pic, and int_field_1 comes fifth, before coins_from_challenges. Because each
     * swapped pair has the same type, a call written in field order compiles but stores values in
     * the wrong fields.
     */
    public UserDetails(String user_id, String user_name, String country_code, String user_profile_pic, int int_field_1, int coins_from_challenges, int total_coins, int num_of_wins, int num_of_matches, int kings, int premium, ArrayList<String> arrayList) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.country_code = country_code;
        this.user_profile_pic = user_profile_pic;
        Coins_from_challenges = coins_from_challenges;
        this.total_coins = total_coins;
        this.num_of_wins = num_of_wins;
        this.kings = kings;
        this.premium = premium;
        this.num_of_matches = num_of_matches;
        this.int_field_1 = int_field_1;
        this.arrayList = arrayList;
        this.int_field_2 = 0;
        this.int_field_3 = 0;
        this.string_field_1 = "";
        this.string_field_2 = "";
        this.string_field_3 = "";
    }

    public int getNum_of_matches() {
        return num_of_matches;
    }

    public void setNum_of_matches(int num_of_matches) {
        this.num_of_matches = num_of_matches;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

}
