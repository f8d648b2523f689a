/*
 * Static helpers over SharedPreferences: typed getters and setters on the default preferences
 * file, Gson-serialized objects in named files, app language, and launcher entry switching.
 * Setters write with apply, which saves to disk asynchronously while a later read already sees the
 * new value. Getters return a fixed default when the key is missing, and those defaults differ by
 * type. setLang and setNameAndIcon both branch on the stored "lng" value, so only the exact text
 * EN picks the English path.
 */
package com.quadarel.genius.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.quadarel.genius.MainActivity
import com.quadarel.genius.R
import java.util.Locale

class Preferences {



    companion object {


        fun putPref(key: String, value: String, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * Read a Long back with getPrefLong; getPref on the same key throws ClassCastException
         * because the stored type is not a String.
         */
        fun putPref(key: String, value: Long, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putLong(key, value)
            editor.apply()
        }

        fun getPref(key: String, context: Context): String? {
            // A missing key returns the four-letter text "null", not Kotlin null, so callers must
            // compare against that text.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "null")
        }

        fun getPrefLong(key: String, context: Context): Long? {
            // A missing key gives 1, not 0; the result is never null despite the nullable type.
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 1)
        }

        /**
         * Defaults to true when the key is missing; getPrefBoolFalseIsDef differs only in
         * defaulting to false.
         */
        fun getPrefBool(key: String, context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true)
        }

        fun getPrefBoolFalseIsDef(key: String, context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, false)
        }

        fun putPrefBool(key: String, value: Boolean, context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        fun getToken(context: Context): String? {
            // A missing token yields "Bearer null" because getPref returns that text.
            return "Bearer " + getPref("token", context)
        }

        /**
         * Clears only the default preferences file; the named files written by
         * saveObjectToSharedPreference keep their entries.
         */
        fun clearPreferences(context: Context) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.clear()
            editor.apply()
        }

        fun saveObjectToSharedPreference(
            context: Context,
            preferenceFileName: String?,
            serializedObjectKey: String?,
            `object`: Any?
        ) {
            val sharedPreferences = context.getSharedPreferences(
                preferenceFileName, Context.MODE_PRIVATE
            )
            val editor = sharedPreferences.edit()
            // Gson turns a null object into the JSON text "null", so a key is still written.
            val serializedObject = Gson().toJson(`object`)
            editor.putString(serializedObjectKey, serializedObject)
            editor.apply()
        }

        fun <GenericClass> getSavedObjectFromPreference(
            context: Context,
            preferenceFileName: String?,
            preferenceKey: String?,
            classType: Class<GenericClass>
        ): GenericClass? {
            val sharedPreferences = context.getSharedPreferences(
                preferenceFileName, Context.MODE_PRIVATE
            )
            // A missing key returns null without parsing; stored text that does not match
            // classType makes fromJson throw JsonSyntaxException.
            if (sharedPreferences.contains(preferenceKey)) {
                val gson = Gson()
                return gson.fromJson(
                    sharedPreferences.getString(
                        preferenceKey, ""
                    ), classType
                )
            }
            return null
        }

        fun setLocale(context: Context, lang: String?) {
            // Locale throws NullPointerException for a null lang, so callers must pass a value.
            val myLocale = Locale(lang)
            val res = context.getResources()
            val dm = res.getDisplayMetrics()
            val conf = res.getConfiguration()
            conf.setLocale(myLocale)
            // Changes this Resources object in place, so only lookups made through it after the
            // call use the new locale.
            res.updateConfiguration(conf, dm)
        }

        fun setLang(context: Context) {
            // The comparison is case-sensitive: "en", any other text or a missing key all select
            // Arabic.
            if (getPref("lng", context) == "EN") setLocale(
                context,
                "en"
            ) else setLocale(context, "ar")
        }

        fun setNameAndIcon(context: Context) {
            // Each branch enables one launcher component and disables the other two: MainActivity2
            // for EN, MainActivity1 otherwise, and MainActivity in both; DONT_KILL_APP keeps the
            // process running during the switch.
            if (getPref("lng", context) == "EN") {
                context.applicationContext.packageManager?.setComponentEnabledSetting(
                    ComponentName(
                        context.applicationContext.packageName,
                        context.applicationContext.packageName + ".MainActivity2"
                    ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP


                )
                context.applicationContext.packageManager?.setComponentEnabledSetting(
                    ComponentName(
                        context.applicationContext.packageName,
                        context.applicationContext.packageName + ".MainActivity1"
                    ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                )
                context.applicationContext.packageManager?.setComponentEnabledSetting(
                    ComponentName(
                        context.applicationContext.packageName,
                        context.applicationContext.packageName + ".MainActivity"
                    ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                )
            } else {
                context.applicationContext.packageManager?.setComponentEnabledSetting(
                    ComponentName(
                        context.applicationContext.packageName,
                        context.applicationContext.packageName + ".MainActivity1"
                    ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP


                )
                context.applicationContext.packageManager?.setComponentEnabledSetting(
                    ComponentName(
                        context.applicationContext.packageName,
                        context.applicationContext.packageName + ".MainActivity2"
                    ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                )
                context.applicationContext.packageManager?.setComponentEnabledSetting(
                    ComponentName(
                        context.applicationContext.packageName,
                        context.applicationContext.packageName + ".MainActivity"
                    ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                )

                // Only the non-EN branch restarts MainActivity; FLAG_ACTIVITY_NEW_TASK is required
                // because startActivity is called on the application context rather than an
                // activity.
                var intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.applicationContext.startActivity(intent)
            }

        }


        /**
         * Resource names do not follow the id: 1000 maps to _1001 and 2001 to _2009, while ids
         * with no case, such as 2, 1002 or 2006, fall through to _2.
         */
        fun mapIdToDrawable(id: Int): Int {
            when (id) {
                3 -> return R.drawable._3
                4 -> return R.drawable._4
                5 -> return R.drawable._5
                6 -> return R.drawable._6
                1000 -> return R.drawable._1001
                1001 -> return R.drawable._1002
                1003 -> return R.drawable._1004
                1004 -> return R.drawable._1005
                1010 -> return R.drawable._1007
                1007 -> return R.drawable._1009
                1011 -> return R.drawable._1011
                1012 -> return R.drawable._1012
                1013 -> return R.drawable._1013
                1014 -> return R.drawable._1014
                1015 -> return R.drawable._1015
                1016 -> return R.drawable._1016
                1017 -> return R.drawable._1017
                1018 -> return R.drawable._1018
                2003-> return R.drawable._2001
                2004 -> return R.drawable._2002
                2005 -> return R.drawable._2003

                2000 -> return R.drawable._2000
                2001 -> return R.drawable._2009
                2002 -> return R.drawable._2010
                2011 -> return R.drawable._2011

                2007 -> return R.drawable._2005
                2009 -> return R.drawable._2007
                2010 -> return R.drawable._2008
                1 -> return R.drawable._1
                3000 -> return R.drawable._3000
                3001 -> return R.drawable._3001
                3002 -> return R.drawable._3002
                3003 -> return R.drawable._3003
                3004 -> return R.drawable._3004
                3005 -> return R.drawable._3005
                3006 -> return R.drawable._3006
                3007 -> return R.drawable._3007
                3008 -> return R.drawable._3008

                else -> return R.drawable._2

            }
        }
    }


}
