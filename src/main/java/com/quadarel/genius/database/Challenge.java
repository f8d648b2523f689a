/*
 * Plain mutable holder for one challenge: number, name, reward, time, level, catego, target score,
 * title, details and a solved flag. The constructor sets them all at once, and setters change
 * them; nothing here computes or checks values.
 */
package com.quadarel.genius.database;

public class Challenge {
    private int ChallengeNum;
    private String ChallengeName;
    private int Reward;
    private int time;
    private int level;
    private String catego;
    private int targetScore;
    private String ChallengeTitle;
    private String details;
    /**
     * Boxed Boolean, so getSolved returns null when the constructor got null; unboxing that in a
     * condition throws NullPointerException.
     */
    private Boolean isSolved;

    public Boolean getSolved() {
        return isSolved;
    }

    public void setSolved(Boolean solved) {
        isSolved = solved;
    }

    /**
     * There is no empty constructor, so every value must be supplied. The parameter order puts
     * time and level before catego and targetScore, and the title after targetScore.
     */
    public Challenge(int challengeNum, String challengeName, int reward, int time, int level, String catego, int targetScore, String challengeTitle, String details, Boolean isSolved) {
        ChallengeNum = challengeNum;
        ChallengeName = challengeName;
        Reward = reward;
        this.time = time;
        this.level = level;
        this.catego = catego;
        this.targetScore = targetScore;
        ChallengeTitle = challengeTitle;
        this.details = details;
        this.isSolved = isSolved;
    }

    public int getChallengeNum() {
        return ChallengeNum;
    }

    public void setChallengeNum(int challengeNum) {
        ChallengeNum = challengeNum;
    }

    public String getChallengeName() {
        return ChallengeName;
    }

    public void setChallengeName(String challengeName) {
        ChallengeName = challengeName;
    }

    public int getReward() {
        return Reward;
    }

    public void setReward(int reward) {
        Reward = reward;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCatego() {
        return catego;
    }

    public void setCatego(String catego) {
        this.catego = catego;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }

    public String getChallengeTitle() {
        return ChallengeTitle;
    }

    public void setChallengeTitle(String challengeTitle) {
        ChallengeTitle = challengeTitle;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
