/*
 * Room entity for table QuestionTable; each field becomes a column of the same name. QuestionDao
 * filters on the Category and Difficulty columns and orders by QuestionId. The first constructor
 * builds a row without an id for insertion, the @Ignore one carries an existing id, and the empty
 * one leaves every field null or 0.
 */
package com.quadarel.genius.database;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "QuestionTable")
public class Question{
    /**
     * With autoGenerate, a QuestionId of 0 on insert tells Room to assign a new rowid, so objects
     * from the first constructor get fresh ids.
     */
    @PrimaryKey(autoGenerate = true)
    private int QuestionId;
    private String text ;
    private String Category;
    private String Difficulty;
    private String one ;
    private String two ;
    private String three ;
    private String four ;
    /**
     * Boxed Boolean, so it can be null; Room stores it as a nullable integer column.
     */
    private Boolean favoraite ;
    private String curretAnswer ;
    /**
     * Argument order is text, Category, Difficulty, then the correct answer ahead of the four
     * choices; JsonParsing passes them in exactly that order.
     */
    public Question(String text, String Category,  String Difficulty,String curretAnswer,String one, String two, String three,String four ,Boolean favoraite) {
        this.text = text;
        this.Category = Category;
        this.Difficulty = Difficulty;
        this.curretAnswer = curretAnswer;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.favoraite = favoraite;
    }
    @Ignore
    public Question(int QuestionId,String text, String Category,  String Difficulty,String curretAnswer,String one, String two, String three,String four ,Boolean favoraite) {
        this.QuestionId = QuestionId;
        this.text = text;
        this.Category = Category;
        this.Difficulty = Difficulty;
        this.curretAnswer = curretAnswer;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.favoraite = favoraite;
    }

    public Question() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getDifficulty() {
        return Difficulty;
    }

    public void setDifficulty(String difficulty) {
        Difficulty = difficulty;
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

}
