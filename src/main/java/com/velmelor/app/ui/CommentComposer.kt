/*
 * Renders a comment form with comment and name fields, an optional location picker and a submit
 * button, and leaves all persistent data to the caller through value/callback pairs. Local state
 * drives only the picker: whether it is open, the search text, whether results show, and a pending
 * location candidate. Typing in the search field triggers a debounced `onSearchLocation` call, and
 * the caller answers by supplying `locationSearchResults`. Choosing a result updates the caller's
 * selection at once, and the save button then hands the candidate to `onSaveLocation`. Submitting
 * checks the name and comment for blanks before calling `onSubmit` with the caller's selected
 * location id.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import kotlinx.coroutines.delay

/**
 * Stateless for the form content: `commentValue`, `nameValue`, the error flags and
 * `selectedLocation` are owned by the caller. When `isLarge` is false, the text fields use smaller
 * corner shapes and the submit button is compact and right-aligned.
 */
@Composable
fun CommentComposer(
    commentValue: String,
    onCommentValueChange: (String) -> Unit,
    nameValue: String,
    onNameValueChange: (String) -> Unit,
    isNameError: Boolean,
    isCommentError: Boolean,
    onErrorNameChange: (Boolean) -> Unit,
    onErrorCommentChange: (Boolean) -> Unit,
    selectedLocation: UserLocation?,
    onSelectedLocationChange: (UserLocation) -> Unit,
    locationSearchResults: List<UserLocation>,
    isSubmitting: Boolean,
    onSearchLocation: (String) -> Unit,
    onSaveLocation: (UserLocation) -> Unit,
    submitButtonTitle: String,
    isSubmitEnabled: Boolean = true,
    isLarge: Boolean = true,
    showLocationBorder: Boolean = false,
    title: String? = null,
    subtitle: String? = null,
    actionLabel: String? = null,
    onActionClick: (() -> Unit)? = null,
    commentMinLines: Int = 5,
    onSubmit: (name: String, comment: String, locationId: Int?) -> Unit,
) {
    // The picker flags and query use `rememberSaveable`, so the open picker and its typed text
    // survive configuration changes.
    var showLocationSearch by rememberSaveable { mutableStateOf(false) }
    // Guards against a search whenever code, not the user, writes `locationQuery`. The effect
    // below clears it after skipping one search.
    var suppressLocationSearch by rememberSaveable { mutableStateOf(false) }
    var locationQuery by rememberSaveable { mutableStateOf("") }
    var showLocationResults by rememberSaveable { mutableStateOf(false) }
    // Keyed on the selected id, so a new selection from the caller discards any pending candidate.
    // It holds what the save button will save, which may differ from `selectedLocation` until
    // saved.
    var selectedLocationCandidate by remember(selectedLocation?.id) { mutableStateOf(selectedLocation) }

    // Also copies the caller's selection into the candidate whenever its id changes, keeping the
    // highlight and save button in step with it.
    LaunchedEffect(selectedLocation?.id) {
        selectedLocationCandidate = selectedLocation
    }

    // Debounced location search; skipped once after the query was set programmatically
    LaunchedEffect(locationQuery) {
        // Programmatic writes (opening the picker, closing it, picking a result) set this flag
        // just before changing the query. The run they cause clears the flag and skips both the
        // search and any change to result visibility.
        if (suppressLocationSearch) {
            suppressLocationSearch = false
            return@LaunchedEffect
        }
        val query = locationQuery.trim()
        // The effect restarts on every query change, which cancels this delay. Only a query left
        // unchanged for 250 ms reaches `onSearchLocation`. For example, typing "Ro" then "Rom" 100
        // ms apart searches only "Rom".
        delay(250)
        onSearchLocation(query)
        // A blank query is still sent to the caller, but the results list stays hidden for it.
        showLocationResults = query.isNotEmpty()
    }

    val customColors = LocalCustomColorsScheme.current
    val onBackground = MaterialTheme.colors.onBackground

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (showLocationBorder) {
                    // The padding is applied after the border, so the 10 dp gap sits inside the
                    // outline.
                    Modifier
                        .border(1.dp, onBackground.copy(alpha = 0.2f), RoundedCornerShape(6.dp))
                        .padding(10.dp)
                } else {
                    Modifier
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle shows only for non-blank text; null and whitespace-only values are skipped
        // together with their spacer.
        if (!subtitle.isNullOrBlank()) {
            Text(
                subtitle,
                color = onBackground,
                style = MaterialTheme.typography.caption
            )
            Spacer(Modifier.size(8.dp))
        }

        if (!title.isNullOrBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    color = onBackground,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.caption
                )
                // The weighted spacer pushes the action label to the row's trailing edge.
                Spacer(Modifier.weight(1f))
                // The action link needs both a non-blank label and a handler; either one alone
                // shows nothing.
                if (!actionLabel.isNullOrBlank() && onActionClick != null) {
                    Text(
                        actionLabel,
                        color = customColors.orangeColor,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.caption,
                        modifier = Modifier.clickable { onActionClick() }
                    )
                }
            }
            Spacer(Modifier.size(8.dp))
        }

        // Comment field
        val outlineShape = if (isLarge) {
            MaterialTheme.shapes.large
        } else {
            MaterialTheme.shapes.small
        }
        // Each edit clears the comment error before passing on the new text, so the red state
        // lasts only until the user types.
        OutlinedTextField(
            value = commentValue,
            onValueChange = {
                onErrorCommentChange(false)
                onCommentValueChange(it)
            },
            placeholder = { Text(stringResource(id = R.string.comment_placeholder)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.caption,
            isError = isCommentError,
            minLines = commentMinLines,
            shape = outlineShape,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                focusedBorderColor = onBackground,
                unfocusedBorderColor = onBackground.copy(alpha = ContentAlpha.disabled)
            )
        )

        Spacer(Modifier.size(10.dp))

        // Name field
        OutlinedTextField(
            value = nameValue,
            onValueChange = {
                onErrorNameChange(false)
                onNameValueChange(it)
            },
            placeholder = { Text(stringResource(id = R.string.name_placeholder)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.caption,
            isError = isNameError,
            maxLines = 1,
            shape = outlineShape,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                focusedBorderColor = onBackground,
                unfocusedBorderColor = onBackground.copy(alpha = ContentAlpha.disabled)
            )
        )
        Spacer(Modifier.size(4.dp))
        Text(
            stringResource(id = R.string.display_name_update_hint),
            color = onBackground.copy(alpha = 0.8f),
            style = MaterialTheme.typography.overline,
            modifier = Modifier.padding(start = 10.dp)
        )

        Spacer(Modifier.size(10.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // A location whose display name is blank is shown with the "not set" text, yet the
            // action label below still reads "change", because that label tests only for null.
            val locationName = selectedLocation?.displayName?.takeIf { it.isNotBlank() }
            val locationText = locationName ?: stringResource(id = R.string.location_not_set)
            Text(
                text = stringResource(id = R.string.choose_location_label) + " " + locationText,
                color = onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.caption
            )
            Spacer(Modifier.size(8.dp))
            Text(
                text = if (selectedLocation == null) {
                    stringResource(id = R.string.choose_location_action)
                } else {
                    stringResource(id = R.string.change)
                },
                color = customColors.orangeColor,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.clickable {
                    // Toggles the picker. Opening it resets the candidate to the current selection
                    // and pre-fills the query with that name without searching. Closing it clears
                    // the query, hides the results and sends an empty query so the caller can drop
                    // stale results.
                    showLocationSearch = !showLocationSearch
                    if (showLocationSearch) {
                        selectedLocationCandidate = selectedLocation
                        suppressLocationSearch = true
                        locationQuery = selectedLocation?.displayName ?: ""
                    } else {
                        suppressLocationSearch = true
                        locationQuery = ""
                        showLocationResults = false
                        onSearchLocation("")
                    }
                },
                style = MaterialTheme.typography.caption
            )
        }

        if (showLocationSearch) {
            Spacer(Modifier.size(8.dp))

            // Only user edits come through here.
            OutlinedTextField(
                value = locationQuery,
                onValueChange = {
                    locationQuery = it
                    suppressLocationSearch = false
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.caption,
                placeholder = { Text(stringResource(id = R.string.search_location_placeholder)) },
                maxLines = 1
            )
            // The results list needs both the local visibility flag and a non-empty result list
            // from the caller.
            if (showLocationResults && locationSearchResults.isNotEmpty()) {
                Spacer(Modifier.size(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 180.dp)
                        .border(1.dp, onBackground.copy(alpha = 0.2f), RoundedCornerShape(6.dp))
                ) {
                    // At most eight results are drawn; the highlight compares ids with the pending
                    // candidate, not with the saved selection.
                    locationSearchResults.take(8).forEachIndexed { index, location ->
                        val isSelected = selectedLocationCandidate?.id == location.id
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    if (isSelected) {
                                        onBackground.copy(alpha = 0.08f)
                                    } else {
                                        MaterialTheme.colors.background
                                    }
                                )
                                .clickable {
                                    // Picking a result updates the candidate and the caller's
                                    // selection immediately. It then writes the name into the
                                    // query under suppression, so no new search runs, hides the
                                    // list, and sends an empty search to the caller.
                                    selectedLocationCandidate = location
                                    onSelectedLocationChange(location)
                                    suppressLocationSearch = true
                                    locationQuery = location.displayName
                                    showLocationResults = false
                                    onSearchLocation("")
                                }
                                .padding(10.dp)
                        ) {
                            Text(
                                text = location.displayName,
                                color = onBackground,
                                style = MaterialTheme.typography.caption
                            )
                        }
                        // Dividers go only between rows: with three results, one follows index 0
                        // and one follows index 1, but none follows index 2.
                        if (index < locationSearchResults.take(8).size - 1) {
                            Divider(
                                color = onBackground.copy(alpha = 0.1f)
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.size(8.dp))

            // Save location button
            Button(
                onClick = {
                    val candidate = selectedLocationCandidate
                    if (candidate != null) {
                        // The candidate is saved first and then pushed as the selection, and the
                        // picker closes only when a candidate exists.
                        onSaveLocation(candidate)
                        onSelectedLocationChange(candidate)
                        showLocationSearch = false
                        showLocationResults = false
                    }
                },
                enabled = selectedLocationCandidate?.id != null && !isSubmitting,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = customColors.orangeColor)
            ) {
                Text(stringResource(id = R.string.save_location))
            }
        }

        Spacer(Modifier.size(10.dp))

        // Submit button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isLarge) Arrangement.Center else Arrangement.End
        ) {
            // `isSubmitEnabled` gates the whole button, but the blank checks below still run on
            // every enabled click.
            Button(
                onClick = {
                    if (nameValue.isBlank()) {
                        onErrorNameChange(true)
                    } else if (commentValue.isBlank()) {
                        onErrorCommentChange(true)
                    } else {
                        // Sends the caller's saved selection id, or null when none is set. A
                        // candidate that was highlighted but never saved or picked is not
                        // included.
                        onSubmit(nameValue, commentValue, selectedLocation?.id)
                    }
                },
                modifier = if (isLarge) {
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 48.dp)
                } else {
                    Modifier
                },
                enabled = isSubmitEnabled,
                shape = if (isLarge) CircleShape else RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = customColors.orangeColor)
            ) {
                Text(
                    text = submitButtonTitle,
                    color = customColors.textColor,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}
