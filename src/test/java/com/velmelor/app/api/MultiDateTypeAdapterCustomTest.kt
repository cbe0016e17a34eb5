/*
 * Checks that a Gson instance with MultiDateTypeAdapterCustom reads two date layouts and returns
 * null for text in neither.
 */
package com.velmelor.app.api

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.Date

class MultiDateTypeAdapterCustomTest {
    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, MultiDateTypeAdapterCustom()).create()

    /**
     * Wrapping the text in quotes makes it a JSON string for the adapter.
     */
    private fun parse(text: String): Date? = gson.fromJson("\"$text\"", Date::class.java)

    @Test
    fun parsesTheArticleAndCommentDateFormatsAndGivesNullForOthers() {
        val comment = Calendar.getInstance().apply { time = parse("2023-04-02 10:05:11")!! }
        // Calendar months start at 0, so APRIL is 3. Fields are read in the default time zone, so
        // the hour check holds only if the adapter reads the text in that zone too.
        assertEquals(listOf(2023, Calendar.APRIL, 2, 10, 5, 11), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND).map(comment::get))
        val legacy = Calendar.getInstance().apply { time = parse("Jul 20, 2022 07:40:56")!! }
        assertEquals(listOf(2022, Calendar.JULY, 20), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).map(legacy::get))
        assertNull(parse("yesterday"))
    }
}
