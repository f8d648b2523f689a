/*
 * Groups three lists of Leader entries, read back through getLocal, getGlobal and getPoints, with
 * one country code alongside them.
 */
package com.quadarel.genius.database.leaderboard;

import java.util.ArrayList;

public class LeaderboardDocument {
    ArrayList<Leader> local;
    ArrayList<Leader> Global;
    ArrayList<Leader> Points;

    /**
     * This country code is held apart from the country codes inside each Leader; nothing here
     * compares them.
     */
    String country_code;

    public LeaderboardDocument() {
    }

    /**
     * Stores the given list references as they are, with no copying, so later changes the caller
     * makes to those lists show through the getters; null lists stay null.
     */
    public LeaderboardDocument(ArrayList<Leader> local, ArrayList<Leader> global, ArrayList<Leader> points, String country_code) {
        this.local = local;
        Global = global;
        Points = points;
        this.country_code = country_code;
    }

    public ArrayList<Leader> getLocal() {
        return local;
    }

    public void setLocal(ArrayList<Leader> local) {
        this.local = local;
    }

    public ArrayList<Leader> getGlobal() {
        return Global;
    }

    public void setGlobal(ArrayList<Leader> global) {
        Global = global;
    }

    public ArrayList<Leader> getPoints() {
        return Points;
    }

    public void setPoints(ArrayList<Leader> points) {
        Points = points;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
