/*
 * Holds one player's profile, stats, friend lists and invitation state as plain fields with no
 * logic. It offers a no-argument constructor, a constructor that sets every field, and a getter
 * and setter for each field. Nothing is validated or derived: each value is stored and returned
 * exactly as passed.
 */
package com.quadarel.genius.database;

import java.util.List;

/**
 * Property names under the JavaBeans convention come from the getters, not the fields. getEmail
 * gives "email" although the field is Email, and the boolean fields use is-prefixed getters such
 * as isAvailable.
 */
public class User {

    private String Email;
    private String userName;
    private int Ranking;
    /**
     * Friend entries as strings. The list object passed in is kept as it is, not copied.
     */
    private List<String> Friends;
    private int Score;
    private String ProfileUrl;
    private int Level;
    /**
     * Three parallel groups follow, Time, Classic and Cat, each with Max, Total and Matches ints.
     * All of them start at 0 under the no-argument constructor.
     */
    private int TimeMax;
    private int TimeTotal;
    private int TimeMatches;
    private int ClassicMax;
    private int classicTotal;
    private int classicMatches;
    private int CatMax;
    private int CatTotal;
    private int CatMatches;
    private String Country;
    /**
     * friendsRequest and friendsRecived are separate string lists. Like Friends, each is stored by
     * reference.
     */
    private List<String> friendsRequest;
    private List<String> friendsRecived;
    private int jewels;
    /**
     * Unless set, Available, Accept and recivedInvitation stay false, and Invitation and
     * invitationFrom stay null.
     */
    private boolean Available;
    private String Invitation;
    private boolean Accept;
    private boolean recivedInvitation;
    private String invitationFrom;
    private int Trophies;

    /**
     * Leaves every int at 0, every boolean false and every String and List null; the setters fill
     * it afterwards.
     */
    public User() {
    }

    /**
     * The parameter order differs from the field order: jewels comes after catMatches and before
     * country, and trophies comes last. A call written in field order can still compile while
     * putting ints in the wrong fields. All three lists are assigned as given, so later changes to
     * a caller's list show through this User.
     */
    public User(String email, String userName, int ranking, List<String> friends, int score, String profileUrl, int level, int timeMax, int timeTotal, int timeMatches, int classicMax, int classicTotal, int classicMatches, int catMax, int catTotal, int catMatches, int jewels, String country, List<String> friendsRequest, List<String> friendsRecived, boolean available, String invitation, boolean accept, boolean recivedInvitation, String invitationFrom, int trophies) {
        this.Email = email;
        this.Trophies = trophies;
        this.userName = userName;
        this.Ranking = ranking;
        this.Friends = friends;
        this.Score = score;
        this.ProfileUrl = profileUrl;
        this.Level = level;
        this.TimeMax = timeMax;
        this.TimeTotal = timeTotal;
        this.TimeMatches = timeMatches;
        this.ClassicMax = classicMax;
        this.classicTotal = classicTotal;
        this.classicMatches = classicMatches;
        this.CatMax = catMax;
        this.CatTotal = catTotal;
        this.CatMatches = catMatches;
        this.jewels = jewels;
        this.Country = country;
        this.friendsRequest = friendsRequest;
        this.friendsRecived = friendsRecived;
        this.Available = available;
        this.Invitation = invitation;
        this.Accept = accept;
        this.recivedInvitation = recivedInvitation;
        this.invitationFrom = invitationFrom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRanking() {
        return Ranking;
    }

    public void setRanking(int ranking) {
        Ranking = ranking;
    }

    /**
     * Returns the stored list itself, so adding to it changes this User's friends without calling
     * setFriends.
     */
    public List<String> getFriends() {
        return Friends;
    }

    public void setFriends(List<String> friends) {
        Friends = friends;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public String getProfileUrl() {
        return ProfileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        ProfileUrl = profileUrl;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getTimeMax() {
        return TimeMax;
    }

    public void setTimeMax(int timeMax) {
        TimeMax = timeMax;
    }

    public int getTimeTotal() {
        return TimeTotal;
    }

    public void setTimeTotal(int timeTotal) {
        TimeTotal = timeTotal;
    }

    public int getTimeMatches() {
        return TimeMatches;
    }

    public void setTimeMatches(int timeMatches) {
        TimeMatches = timeMatches;
    }

    public int getClassicMax() {
        return ClassicMax;
    }

    public void setClassicMax(int classicMax) {
        ClassicMax = classicMax;
    }

    public int getClassicTotal() {
        return classicTotal;
    }

    public void setClassicTotal(int classicTotal) {
        this.classicTotal = classicTotal;
    }

    public int getClassicMatches() {
        return classicMatches;
    }

    public void setClassicMatches(int classicMatches) {
        this.classicMatches = classicMatches;
    }

    public int getCatMax() {
        return CatMax;
    }

    public void setCatMax(int catMax) {
        CatMax = catMax;
    }

    public int getCatTotal() {
        return CatTotal;
    }

    public void setCatTotal(int catTotal) {
        CatTotal = catTotal;
    }

    public int getCatMatches() {
        return CatMatches;
    }

    public void setCatMatches(int catMatches) {
        CatMatches = catMatches;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    /**
     * Returns the stored list by reference, the same way getFriends does.
     */
    public List<String> getFriendsRequest() {
        return friendsRequest;
    }

    public void setFriendsRequest(List<String> friendsRequest) {
        this.friendsRequest = friendsRequest;
    }

    public List<String> getFriendsRecived() {
        return friendsRecived;
    }

    public void setFriendsRecived(List<String> friendsRecived) {
        this.friendsRecived = friendsRecived;
    }

    public boolean isAvailable() {
        return Available;
    }

    public void setAvailable(boolean available) {
        Available = available;
    }

    public String getInvitation() {
        return Invitation;
    }

    public void setInvitation(String invitation) {
        Invitation = invitation;
    }

    public boolean isAccept() {
        return Accept;
    }

    public void setAccept(boolean accept) {
        Accept = accept;
    }

    public boolean isRecivedInvitation() {
        return recivedInvitation;
    }

    public void setRecivedInvitation(boolean recivedInvitation) {
        this.recivedInvitation = recivedInvitation;
    }

    public String getInvitationFrom() {
        return invitationFrom;
    }

    public void setInvitationFrom(String invitationFrom) {
        this.invitationFrom = invitationFrom;
    }

    public int getTrophies() {
        return Trophies;
    }

    public void setTrophies(int trophies) {
        Trophies = trophies;
    }

    public int getJewels() {
        return jewels;
    }

    public void setJewels(int jewels) {
        this.jewels = jewels;
    }
}
