/*
 * Holds the English counterparts of repo's question lists, robots and labels, reusing repo.robot
 * so that each robot gets the same fixed defaults. Avatar ids and levels match repo's robots group
 * by group; only names, emails and countries differ.
 */
package com.quadarel.genius.online

import com.quadarel.genius.database.QuestionSimple

object repo_en {
    val simpleList = ArrayList<QuestionSimple>()
    val simpleListSpare = ArrayList<QuestionSimple>()
    // Replaced by the question observers; ids 1..10 until they emit.
    var simpleListIds: List<Int> = (1..10).toList()

    val usersEasy = arrayListOf(
        repo.robot("robot_en_1", "Adam", 3, 2, "US"),
        repo.robot("robot_en_2", "Emma", 5, 4, "GB"),
        repo.robot("robot_en_3", "Liam", 1, 6, "CA"),
        repo.robot("robot_en_4", "Mia", 4, 3, "AU")
    )
    val usersMedium = arrayListOf(
        repo.robot("robot_en_5", "Noah", 1011, 14, "IE"),
        repo.robot("robot_en_6", "Olivia", 1013, 18, "NZ"),
        repo.robot("robot_en_7", "Jack", 2000, 22, "IN"),
        repo.robot("robot_en_8", "Sophie", 1016, 12, "ZA")
    )
    val usersHard = arrayListOf(
        repo.robot("robot_en_9", "Ethan", 3001, 41, "US"),
        repo.robot("robot_en_10", "Grace", 2011, 35, "GB"),
        repo.robot("robot_en_11", "Lucas", 3005, 52, "CA"),
        repo.robot("robot_en_12", "Chloe", 3008, 47, "AU")
    )
    val fakeUsersEasy = ArrayList(usersEasy)

    /**
     * The labels run from Question 1 to Question 12; the vals below take the first 3, the first 10
     * and all twelve.
     */
    private val ordinals = (1..12).map { "Question $it" }
    val listOfArabic3 = ordinals.take(3)
    val listOfArabic = ordinals.take(10)
    val listOfArabic12 = ordinals
}
