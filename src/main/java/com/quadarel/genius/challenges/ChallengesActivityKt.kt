/*
 * Declares the banner view shared at top level, assigned in ChallengesActivity.onCreate.
 */
@file:JvmName("ChallengesActivityKt")

package com.quadarel.genius.challenges

import com.google.android.gms.ads.AdView

lateinit var mAdView : AdView;
