/*
 * Reads the asset challenges2.json, turns each element of its "challenges" array into a QuestionC
 * and keeps the valid ones in questionList. All the work happens in the constructor, so the list
 * is filled by the time getQuestionList can be called. A parse failure is printed and leaves the
 * list empty, or only partly filled.
 */
package com.quadarel.genius.database.challenges;

import android.content.Context;
import android.util.Log;

import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Question;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingC {

    String json = null;

    String[] s = {"Williams","Davies","Evans"};

    Question q =
            new Question( "who is the creator of this app?","General Knowledge",
                    "easy","Sam Porter","Mark Zuckerberg ","Bill Gates","Evans","",false);

    private List<QuestionC> questionList = new ArrayList<>();

    /**
     * Scratch fields that are overwritten for each array element.
     */
    private String text;
    private String currectAnswer;
    private String Choice1;
    private String Choice2;
    private String Choice3;
    private String Choice4;
    private String type;
    private String pic;
    private int challenge_num;

    private String Category;
    private String Difficulty;
    private String NoQoutsJson;
    private String No;

    String JsonFile;

    private AppDatabase mDb;
    private QuestionC question;

    public JsonParsingC(Context context) {

        JsonFile = getAssetJsonData(context);
        mDb = AppDatabase.getInstance(context);

        try {
            JSONObject jsonObject = new JSONObject(JsonFile);
            // getJSONArray throws when the key is missing or is not an array; the catch below then
            // leaves questionList empty.
            forloop(jsonObject.getJSONArray("challenges"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element is parsed from its string form, and one missing a key is skipped. A question is
     * kept only when its correct answer equals one of its four choices exactly, including case and
     * spaces. For example, "Paris" against the choice "Paris " is dropped.
     */
    void forloop(JSONArray jArray) {
        for (int i = 0; i < jArray.length(); i++) {
            try {

            // Re-parses the element from its string form, so an element that is not an object
            // throws and is skipped.
            JSONObject object = new JSONObject(jArray.get(i).toString());

                text=object.getString("question");
                currectAnswer=object.getString("correct");
                Choice1=object.getString("first");
                Choice2=object.getString("second");
                Choice3=object.getString("third");
                Choice4=object.getString("fourth");
                type=object.getString("type");
                pic=object.getString("pic");
                challenge_num=object.getInt("challenge_num"); }


                catch(JSONException e){
                    e.printStackTrace();
                    // Skipping here means a question is never built from values left over from the
                    // previous element.
                    continue;
                }

                // The object is built before the check, and a rejected one is simply dropped.
                question = new QuestionC(text, currectAnswer,
                        Choice1, Choice2, Choice3, Choice4, type, pic, challenge_num);
                // Only keep questions whose correct answer is one of the choices
                if(currectAnswer.equals(Choice1)||currectAnswer.equals(Choice2)||
                        currectAnswer.equals(Choice3)||currectAnswer.equals(Choice4))
                {
                questionList.add(question);
            }

        }
    }


    /**
     * Sizes the buffer from available() and decodes it as UTF-8. An IOException is printed and
     * returns null.
     */
    public static String getAssetJsonData(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("challenges2.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // Logs the whole file at error level.
        Log.e("data", json);
        return json;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list also change this object's
     * list.
     */
    public List<QuestionC> getQuestionList() {
        return questionList;
    }
    public void setQuestionList(List<QuestionC> questionList) {
        this.questionList = questionList;
    }

}
