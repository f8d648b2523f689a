/*
 * One row of the QuestionC table: a question text, its correct answer, four choices, a type, a pic
 * value, the challenge number it belongs to and a nullable favourite flag. Room builds rows
 * through the nine-argument constructor, because both of the others carry @Ignore. It then fills
 * QuestionId and favoraite through their setters, since neither is a parameter of that
 * constructor.
 */
package com.quadarel.genius.database.challenges;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "QuestionC")
public class QuestionC {

    /**
     * With autoGenerate, an id of 0 counts as unset on insert, so SQLite assigns the next key.
     */
    @PrimaryKey(autoGenerate = true)
    private int QuestionId;
    private String text;
    private String curretAnswer;
    private String one;
    private String two;
    private String three;
    private String four;
    private String type;
    private String pic;
    private int challenge_num;
    /**
     * A Boolean rather than a boolean, so it can hold null, which matches the nullable favoraite
     * column.
     */
    private Boolean favoraite;

    @Ignore
    public QuestionC(){

    }

    public QuestionC(String text, String curretAnswer, String one, String two,
                     String three, String four, String type, String pic, int challenge_num) {
        this.text = text;
        this.curretAnswer = curretAnswer;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.type = type;
        this.pic = pic;
        this.challenge_num = challenge_num;
        // favoraite is not a parameter here, so this keeps the field's current value, which is
        // null for a new object.
        this.favoraite = favoraite;
    }

    /**
     * Takes an explicit id for a row that already exists, so update and delete can match it by
     * primary key.
     */
    @Ignore
    public QuestionC(int QuestionId, String text, String curretAnswer, String one, String two,
                     String three, String four, String type, String pic, int challenge_num) {
        this.QuestionId = QuestionId;
        this.text = text;
        this.curretAnswer = curretAnswer;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.type = type;
        this.pic = pic;
        this.challenge_num = challenge_num;
        this.favoraite = favoraite;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCurretAnswer() {
        return curretAnswer;
    }

    public void setCurretAnswer(String curretAnswer) {
        this.curretAnswer = curretAnswer;
    }

    public int getQuestionId() {
        return QuestionId;
    }

    public void setQuestionId(int questionId) {
        QuestionId = questionId;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public String getThree() {
        return three;
    }

    public void setThree(String three) {
        this.three = three;
    }

    public Boolean getFavoraite() {
        return favoraite;
    }

    public void setFavoraite(Boolean favoraite) {
        this.favoraite = favoraite;
    }
    public String getFour() {
        return four;
    }

    public void setFour(String four) {
        this.four = four;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getChallenge_num() {
        return challenge_num;
    }

    public void setChallenge_num(int challenge_num) {
        this.challenge_num = challenge_num;
    }
}
