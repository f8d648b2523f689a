/*
 * Reads question JSON from the app assets and turns it into an in-memory list of Question objects.
 * Each constructor loads one asset, looks up fixed category arrays in its top-level object, and
 * hands each array with a category name to forloop, which fills questionList; callers read the
 * result through getQuestionList. Both constructors also call AppDatabase.getInstance, which
 * copies the bundled database files on first use. Per-element parsing state lives in instance
 * fields that forloop overwrites for every element.
 */
package com.quadarel.genius.database;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsing {
    String json = null;
    String[] s = {"Williams", "Davies", "Evans"};
    Question q = new Question("who is the creator of this app?", "General Knowledge", "easy", "Jordan Blake", "Mark Zuckerberg ", "Bill Gates", s[2], "", false);
    private List<Question> questionList = new ArrayList<>();
    private AppDatabase mDb;
    private Question question;
    private String text ;
    private String Category;
    private String Difficulty;
    private String Choice1 ;
    private String Choice2 ;
    private String Choice3 ;
    private String Choice4 ;
    private String currectAnswer ;
    private String No;
    private String NoQoutsJson;


    String JsonFile;
    String JsonFile2;

    /**
     * A missing category key makes getJSONArray throw JSONException, which ends the whole parse at
     * the catch. Since every lookup happens before the loop, questionList then stays empty.
     */
    public JsonParsing(Context context) {
        JsonFile = getAssetJsonData(context,"data.json");
        mDb = AppDatabase.getInstance(context);

        try {
            JSONObject obj= new JSONObject(JsonFile);

                JSONArray jArray1= obj.getJSONArray("أدب");
                JSONArray jArray2= obj.getJSONArray("تاريخ");
                JSONArray jArray3= obj.getJSONArray("فلك وعلوم");
                JSONArray jArray4= obj.getJSONArray("جغرافيا");
                JSONArray jArray5= obj.getJSONArray("رياضة");
                JSONArray jArray6= obj.getJSONArray("الحيوانات و النباتات");
                JSONArray jArray7= obj.getJSONArray("اسلاميات");
                JSONArray jArray8= obj.getJSONArray("ذكاء");
                JSONArray jArray9= obj.getJSONArray("كرة قدم");
                JSONArray jArray10= obj.getJSONArray("افلام و مسلسلات");

                // The map key, not the JSON key, becomes each question's Category, and for the
                // first array those two strings differ. HashMap iteration order is unspecified, so
                // categories land in questionList in no fixed order; order within one category
                // follows the JSON array.
                Map<String, JSONArray> map = new HashMap<>();
                map.put("كرة قدم", jArray9);
                map.put("ادب", jArray1);
                map.put("تاريخ", jArray2);
                map.put("جغرافيا", jArray4);
                map.put("الحيوانات و النباتات", jArray6);
                map.put("رياضة", jArray5);
                map.put("فلك وعلوم", jArray3);
                map.put("اسلاميات", jArray7);
                map.put("ذكاء", jArray8);
                map.put("افلام و مسلسلات", jArray10);

                for (Map.Entry<String, JSONArray> entry : map.entrySet()) {
                    forloop(entry.getValue(), entry.getKey());
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * This overload loads smart.json and its single category array instead of data.json.
     */
    public JsonParsing(Context context,int no) {
        JsonFile = getAssetJsonData(context,"smart.json");
        mDb = AppDatabase.getInstance(context);

        try {
            JSONObject obj2= new JSONObject(JsonFile);
                JSONArray jArray11= obj2.getJSONArray("اسئلة ذكاء");
                Map<String, JSONArray> map2 = new HashMap<>();
                map2.put("اسئلة ذكاء", jArray11);

                for (Map.Entry<String, JSONArray> entry : map2.entrySet()) {
                    forloop(entry.getValue(), entry.getKey());
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Keeps only complete questions whose correct answer is one of the four choices.
    void forloop(JSONArray jArray, String Category) {
        // Each element is reparsed from its string form. If any of the seven keys is missing, the
        // catch logs the error and skips that element, leaving the fields holding the previous
        // element's values, which are not added again.
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject Obj = new JSONObject(jArray.get(i).toString());
                this.Category = Category;
                this.text = Obj.getString("question");
                this.Difficulty = Obj.getString("المستوى");
                this.currectAnswer= Obj.getString("correct");
                this.Choice1 = Obj.getString("first");
                this.Choice2 = Obj.getString("second");
                this.Choice3 = Obj.getString("third");
                this.Choice4 = Obj.getString("fourth");
                if (this.Category.equals("اسئلة ذكاء")){
                    Log.d("TAG123", "forloop: "+this.text);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("TAG123", "forloop: "+e.toString());
                continue;
            }
                question = new Question(this.text, this.Category, this.Difficulty,this.currectAnswer, this.Choice1, this.Choice2, this.Choice3,this.Choice4,false);
            // The match is exact and case-sensitive. For example, correct "Rome" with choices
            // "Rome", "Paris", "Oslo", "Cairo" is kept, but "Rome " with a trailing space matches
            // nothing, so the question is dropped.
            if (this.currectAnswer.equals(this.Choice1)||this.currectAnswer.equals(this.Choice2)||this.currectAnswer.equals(this.Choice3)||this.currectAnswer.equals(this.Choice4)){
                    questionList.add(question);
                } 
            }

    }


    /**
     * Sizes the buffer from available() and fills it with a single read, decoding as UTF-8. An
     * IOException, such as a missing asset, returns null; on success the whole text is logged at
     * error level.
     */
    public static String getAssetJsonData(Context context,String JsonFile){
        String  json = null;
        try {
            InputStream is = context.getAssets().open(JsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        Log.e("data", json);
        return json;
    }
    /**
     * Returns the list object itself, so changes the caller makes show up in this instance.
     */
    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }
}
