/*
 * Fetches the current time from a network time server on a background coroutine and stores it in
 * dateTimeInMilles as epoch milliseconds in decimal text. getDate sets the field to a fixed string
 * right away, and only the launched IO job replaces it, so a read made just after getDate returns
 * that fixed string until the job finishes.
 */
package com.quadarel.genius.Networking

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.net.time.TimeTCPClient

class TimeKotlin {


    var dateTimeInMilles: String? = null



    fun getDate(lifecycleScope:CoroutineScope) {

        dateTimeInMilles = "test"
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val client = TimeTCPClient()

                try {
                    client.setDefaultTimeout(60000)
                    client.connect("time.nist.gov")
                    val otherTimeValue = client.date
                    // Date is turned into text and parsed back by dateTimeToMillis; if parsing
                    // fails, the device clock is stored instead.
                    dateTimeInMilles = dateTimeToMillis(otherTimeValue.toString())
                } finally {
                    // Runs in finally so the socket closes even when connect or the date read
                    // throws.
                    client.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Parses text in the Date.toString layout and returns epoch milliseconds as a decimal string.
     */
    fun dateTimeToMillis(dateTimeString: String): String {
        // Date.toString() always writes English names, so parse with a matching locale
        val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
        try {
            val dateTime = sdf.parse(dateTimeString)
            Log.d("ccc", "dateTimeToMillis: ${dateTime!!.time}")
            return dateTime!!.time.toString()
        } catch (e: ParseException) {
            Log.d("ccc", "dateTimeToMillis: ${e}")
            // On a parse failure the local device time is returned, so callers cannot tell it from
            // a server value.
            return System.currentTimeMillis().toString()
        }

    }

}
