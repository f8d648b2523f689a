/*
 * Plain data holder for one leaderboard entry: a user's id, name, country code, score and profile
 * picture, kept both as a string and as an integer id, each read and written through a getter and
 * setter pair.
 */
package com.quadarel.genius.database.leaderboard;

public class Leader {
    String userid;
    String user_name;
    String country_code;
    int Score;
    String profile_pic;
    int profile_pic_id;

    public int getProfile_pic_id() {
        return profile_pic_id;
    }

    public void setProfile_pic_id(int profile_pic_id) {
        this.profile_pic_id = profile_pic_id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public Leader() {
    }

    /**
     * Arguments map to fields one to one in order; score goes into the capitalised field Score,
     * the same field getScore and setScore use. Nothing here checks profile_pic against
     * profile_pic_id or links the two.
     */
    public Leader(String userid, String user_name, String country_code, int score, String profile_pic, int profile_pic_id) {
        this.userid = userid;
        this.user_name = user_name;
        this.country_code = country_code;
        this.profile_pic = profile_pic;
        this.profile_pic_id = profile_pic_id;
        Score = score;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }
}
