/*
 * Holds shared, mutable state for online play in one Kotlin object: question lists filled
 * elsewhere, three groups of four robot opponents, Arabic question labels, a country-name map and
 * the avatar catalogue. Anyone who fills or clears these lists affects every reader. countriesMap
 * stays empty until hashMapSetValues runs.
 */
package com.quadarel.genius.online

import com.quadarel.genius.database.Avatar
import com.quadarel.genius.database.Challenge
import com.quadarel.genius.database.QuestionSimple
import com.quadarel.genius.database.User
import java.util.Locale

object repo {
    var challengeList: List<Challenge> = ArrayList()
    val simpleList = ArrayList<QuestionSimple>()
    val simpleListSpare = ArrayList<QuestionSimple>()
    // Replaced by the question observers; ids 1..10 until they emit.
    var simpleListIds: List<Int> = (1..10).toList()

    val usersEasy = arrayListOf(
        robot("robot_ar_1", "أحمد", 3, 2, "EG"),
        robot("robot_ar_2", "سارة", 5, 4, "SA"),
        robot("robot_ar_3", "يوسف", 1, 6, "MA"),
        robot("robot_ar_4", "ليلى", 4, 3, "JO")
    )
    val usersMedium = arrayListOf(
        robot("robot_ar_5", "خالد", 1011, 14, "AE"),
        robot("robot_ar_6", "مريم", 1013, 18, "DZ"),
        robot("robot_ar_7", "عمر", 2000, 22, "IQ"),
        robot("robot_ar_8", "نور", 1016, 12, "KW")
    )
    val usersHard = arrayListOf(
        robot("robot_ar_9", "فهد", 3001, 41, "SA"),
        robot("robot_ar_10", "هدى", 2011, 35, "TN"),
        robot("robot_ar_11", "سامي", 3005, 52, "LB"),
        robot("robot_ar_12", "ريم", 3008, 47, "QA")
    )
    val fakeUsersEasy = ArrayList(usersEasy)
    /**
     * Holds all twelve robots in easy, medium, hard order; like fakeUsersEasy, it is a new list
     * holding the same User objects.
     */
    val listOfRobots = ArrayList(usersEasy + usersMedium + usersHard)

    /**
     * Twelve labels, each an Arabic ordinal prefixed with the same word; the vals below take the
     * first 3, the first 10 or all of them.
     */
    private val ordinals = listOf(
        "الأول", "الثاني", "الثالث", "الرابع", "الخامس", "السادس",
        "السابع", "الثامن", "التاسع", "العاشر", "الحادي عشر", "الثاني عشر"
    ).map { "السؤال $it" }
    val listOfArabic3 = ordinals.take(3)
    val listOfArabic = ordinals.take(10)
    val listOfArabic5 = ordinals.take(10)
    val listOfArabic12 = ordinals

    val countriesMap = HashMap<String, String>()

    fun hashMapSetValues() {
        // A locale with an empty language and the ISO country code yields that country's name
        // shown in Arabic. Calling this again rewrites the same keys.
        for (code in Locale.getISOCountries()) countriesMap[code] = Locale("", code).getDisplayCountry(Locale("ar"))
    }

    /**
     * Builds a new 39-entry list on each call: ids 1–6 tagged free with 0, 14 ids from 1000 with
     * 15000 and c, 10 ids from 2000 with 50 and j, and ids 3000–3008 with 100000 and c.
     */
    fun getListOfAvatars(): List<Avatar> {
        val list = ArrayList<Avatar>()
        for (id in 1..6) list.add(Avatar("https://avatars.example/regular/$id.png", 0, id, "free", false))
        for (id in listOf(1000, 1001, 1003, 1004, 1007, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018))
            list.add(Avatar("https://avatars.example/special/$id.png", 15000, id, "c", false))
        for (id in listOf(2000, 2001, 2002, 2003, 2004, 2005, 2007, 2009, 2010, 2011))
            list.add(Avatar("https://avatars.example/rare/$id.png", 50, id, "j", false))
        for (id in 3000..3008) list.add(Avatar("https://avatars.example/legendary/$id.png", 100000, id, "c", false))
        return list
    }

    /**
     * Only email, name, avatar, level and country vary; every other User field gets the same fixed
     * value, such as 1000, 100, zeros, empty lists and false.
     */
    internal fun robot(email: String, name: String, avatar: Int, level: Int, country: String) = User(
        email, name, 1000, ArrayList(), avatar, "", level, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100,
        country, ArrayList(), ArrayList(), false, "", false, false, "", 0
    )
}
