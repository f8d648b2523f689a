/*
 * Plain mutable holder for one two-player match: room id, each player's name and picture, their
 * An, Finished and St values, and the shared list of QuestionSimple items. It only stores and
 * returns values. The empty constructor leaves the strings and the list null, the ints 0 and the
 * booleans false, while the full constructor sets all twelve fields.
 */
package com.quadarel.genius.database;

import java.util.List;

public class Match {
    private String RoomId;
    private String FirstPlayerName;
    private String SecondPlayerName;
    private String FirstPlayerPic;
    private String SecondPlayerPic;
    private int FirstPlayerAn;
    private int SecondPlayerAn;
    private int FirstPlayerFinished;
    private int SecondPlayerFinished;

    public String getFirstPlayerPic() {
        return FirstPlayerPic;
    }

    public void setFirstPlayerPic(String firstPlayerPic) {
        FirstPlayerPic = firstPlayerPic;
    }

    public String getSecondPlayerPic() {
        return SecondPlayerPic;
    }

    public void setSecondPlayerPic(String secondPlayerPic) {
        SecondPlayerPic = secondPlayerPic;
    }

    private List<QuestionSimple> questionList;
    private boolean FirstPlayerSt;
    private boolean SecondPlayerSt;
    /**
     * Parameter order differs from field order: the two An ints come before the question list, the
     * St flags before the pictures, and the Finished ints last, so positional arguments are easy
     * to swap. The list is stored as passed, not copied.
     */
    public Match(String roomId, String firstPlayerName, String secondPlayerName, int firstPlayerAn, int secondPlayerAn, List<QuestionSimple> questionList, boolean firstPlayerSt, boolean secondPlayerSt, String firstPlayerPic, String secondPlayerPic, int firstPlayerFinished, int secondPlayerFinished) {
        RoomId = roomId;
        FirstPlayerName = firstPlayerName;
        SecondPlayerName = secondPlayerName;
        FirstPlayerAn = firstPlayerAn;
        SecondPlayerAn = secondPlayerAn;
        this.questionList = questionList;
        FirstPlayerSt = firstPlayerSt;
        SecondPlayerSt = secondPlayerSt;
        FirstPlayerPic = firstPlayerPic;
        SecondPlayerPic = secondPlayerPic;
        FirstPlayerFinished = firstPlayerFinished;
        SecondPlayerFinished = secondPlayerFinished;
    }

    public Match() {
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public String getFirstPlayerName() {
        return FirstPlayerName;
    }

    public void setFirstPlayerName(String firstPlayerName) {
        FirstPlayerName = firstPlayerName;
    }

    public String getSecondPlayerName() {
        return SecondPlayerName;
    }

    public void setSecondPlayerName(String secondPlayerName) {
        SecondPlayerName = secondPlayerName;
    }

    public int getFirstPlayerAn() {
        return FirstPlayerAn;
    }

    public void setFirstPlayerAn(int firstPlayerAn) {
        FirstPlayerAn = firstPlayerAn;
    }

    public int getSecondPlayerAn() {
        return SecondPlayerAn;
    }

    public void setSecondPlayerAn(int secondPlayerAn) {
        SecondPlayerAn = secondPlayerAn;
    }

    public int getFirstPlayerFinished() {
        return FirstPlayerFinished;
    }

    public void setFirstPlayerFinished(int firstPlayerFinished) {
        FirstPlayerFinished = firstPlayerFinished;
    }

    public int getSecondPlayerFinished() {
        return SecondPlayerFinished;
    }

    public void setSecondPlayerFinished(int secondPlayerFinished) {
        SecondPlayerFinished = secondPlayerFinished;
    }

    /**
     * Returns the stored list reference; the setter likewise keeps the caller's list rather than a
     * copy.
     */
    public List<QuestionSimple> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionSimple> questionList) {
        this.questionList = questionList;
    }

    public boolean isFirstPlayerSt() {
        return FirstPlayerSt;
    }

    public void setFirstPlayerSt(boolean firstPlayerSt) {
        FirstPlayerSt = firstPlayerSt;
    }

    public boolean isSecondPlayerSt() {
        return SecondPlayerSt;
    }

    public void setSecondPlayerSt(boolean secondPlayerSt) {
        SecondPlayerSt = secondPlayerSt;
    }
}
