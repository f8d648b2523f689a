/*
 * Reads the asset ch_ad1.json and turns each element of its "ch_ad1" array into a Challenge,
 * always passing false as the last constructor argument. Everything happens in the constructor, so
 * getQuestionList can be read right away. A failure to parse the top level is printed and leaves
 * the list empty, while a bad element only skips that element.
 */
package com.quadarel.genius.database.challenges;

import android.content.Context;
import android.util.Log;

import com.quadarel.genius.database.AppDatabase;
import com.quadarel.genius.database.Challenge;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingCAdapter {

    String json = null;

    private List<Challenge> questionList = new ArrayList<>();

    /**
     * Scratch fields that each element overwrites.
     */
    private String challenge_name;
    private String catego;
    private String details;
    private int challenge_num;
    private int reward;
    private int time;
    private int level;
    private int target;
    private String title;


    String JsonFile;

    private AppDatabase mDb;

    public JsonParsingCAdapter(Context context) {

        JsonFile = getAssetJsonData(context);
        mDb = AppDatabase.getInstance(context);

        try {
            JSONObject jsonObject = new JSONObject(JsonFile);
            // A missing or non-array "ch_ad1" key throws here and is caught below, leaving the
            // list empty.
            forloop(jsonObject.getJSONArray("ch_ad1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Challenge is added for every element that has all the keys. The JSON key "target_score" fills target, and
     * "challenge_title" fills title.
     */
    void forloop(JSONArray jArray) {
        for (int i = 0; i < jArray.length(); i++) {
            try {

                JSONObject object = new JSONObject(jArray.get(i).toString());

                challenge_num=object.getInt("challenge_num");
                challenge_name=object.getString("challenge_name");
                reward=object.getInt("reward");
                time=object.getInt("time");
                level=object.getInt("level");
                target=object.getInt("target_score");
                title=object.getString("challenge_title");
                details=object.getString("details");
                catego=object.getString("catego");


            } catch (JSONException e) {
                e.printStackTrace();
                // Skipping here means a Challenge is never built from values left over from an
                // earlier element.
                continue;
            }

            // The argument order differs from the order the keys are read in: catego comes before
            // target, title and details.
            Challenge challengeAd = new Challenge(challenge_num,challenge_name,reward,time,level,catego,target,
                    title,details,false);

            questionList.add(challengeAd);
        }
    }



    /**
     * Sizes the buffer from available(), decodes it as UTF-8 and returns null on an IOException.
     */
    public static String getAssetJsonData(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("ch_ad1.json");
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
     * Returns the stored list itself, not a new one.
     */
    public List<Challenge> getQuestionList() {
        return questionList;
    }
    public void setQuestionList(List<Challenge> questionList) {
        this.questionList = questionList;
    }

}
