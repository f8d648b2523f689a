/*
 * Plain holder for one quiz question: its text, category, difficulty, the right answer, four
 * choices and a favourite flag, each with a getter and setter. Every field is an object type, so
 * any of them can be null.
 */
package com.quadarel.genius.database;

public class QuestionSimple {
    private String text;
    private String category;
    private String difficulty;
    private String curretAnswer;
    private String one;
    private String two;
    private String three;
    private String four;
    /**
     * Boxed Boolean: getFavoraite can return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean favoraite;

    /**
     * No-argument constructor for mappers that fill the fields through setters.
     */
    public QuestionSimple() {
    }

    /**
     * favoraite comes before four in this parameter list, so positional calls must pass the fourth
     * choice last.
     */
    public QuestionSimple(String text, String category, String difficulty, String curretAnswer, String one, String two, String three, Boolean favoraite, String four) {
        this.text = text;
        this.category = category;
        this.difficulty = difficulty;
        this.curretAnswer = curretAnswer;
        this.one = one;
        this.two = two;
        this.three = three;
        this.favoraite = favoraite;
        this.four = four;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getCurretAnswer() {
        return curretAnswer;
    }

    public void setCurretAnswer(String curretAnswer) {
        this.curretAnswer = curretAnswer;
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

    public String getFour() {
        return four;
    }

    public void setFour(String four) {
        this.four = four;
    }

    public Boolean getFavoraite() {
        return favoraite;
    }

    public void setFavoraite(Boolean favoraite) {
        this.favoraite = favoraite;
    }
}
