/*
 * Renders the log entry at a given index as one styled text in a row. It builds a plain
 * header-and-message string and marks matches of the shared query in yellow. It then colors the
 * level and bolds the tag at their first positions in that string.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.calletra.sharedcore.domain_layer.log_tool.LogLevels
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogEntryItemContent(
    private val items: List<R89LogUtil.LogEntry>,
    private val query: MutableState<String>
) {

    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val logEntry = items[index]
        // This when is used as a value, so it must name every LogLevels case; a new level needs
        // its own color here.
        val levelColor = when (logEntry.level) {
            LogLevels.VERBOSE -> Color(0xFF808080)
            LogLevels.DEBUG -> Color(0xFF0000FF)
            LogLevels.INFO -> Color(0xFF006400)
            LogLevels.WARN -> Color(0xFFFFA500)
            LogLevels.ERROR -> Color(0xFF8B0000)
            LogLevels.ASSERT -> Color(0xFF800080)
        }
        // The text has the form [date time][LEVEL], a line break, the tag and a colon, a line
        // break, then the message; timestamp goes to Date as milliseconds.
        val baseText = "[${
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(
                Date(logEntry.timestamp)
            )
        }][${logEntry.level}]\n" +
                "${logEntry.tag}:\n${logEntry.message}"

        // Reading the state value during composition makes this item recompose when the query
        // changes.
        val searchQuery = query.value
        // Highlight case-insensitive occurrences of the query once it is longer than two characters
        val highlightedText = if (searchQuery.length > 2) buildAnnotatedString {
            val regex = baseText.split(searchQuery, ignoreCase = true)
            var pos = 0
            regex.forEachIndexed { i, part ->
                append(part)
                pos += part.length
                if (i < regex.size - 1) {
                    withStyle(
                        SpanStyle(
                            color = Color.Black,
                            background = Color.Yellow
                        )
                    ) {
                        // Copying from baseText rather than the query keeps the original casing:
                        // for "Error error" and query "err", the parts are "", "or " and "or", and
                        // the highlights are "Err" at 0 and "err" at 6.
                        append(baseText.substring(pos, pos + searchQuery.length))
                        pos += searchQuery.length
                    }
                }
            }
        } else {
            AnnotatedString(baseText)
        }

        // These offsets come from baseText but fit highlightedText too, since highlighting adds no
        // characters; both strings were put into baseText, so indexOf never returns -1.
        val levelStart = baseText.indexOf(logEntry.level.toString())
        val levelEnd = levelStart + logEntry.level.toString().length
        val tagStart = baseText.indexOf(logEntry.tag.toString())
        val tagEnd = tagStart + logEntry.tag.toString().length

        val styledText = buildAnnotatedString {
            append(highlightedText)
            addStyle(SpanStyle(color = levelColor), levelStart, levelEnd)
            addStyle(SpanStyle(fontWeight = FontWeight.Bold), tagStart, tagEnd)
        }

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(text = styledText)
        }
    }
}
