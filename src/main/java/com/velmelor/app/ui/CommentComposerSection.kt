/*
 * Renders the comment area for the page identified by slug. When commenting is allowed it shows
 * CommentComposer; otherwise it shows a bold caption title and an explanatory caption. The
 * composable keeps no state of its own: the field values, error flags and submit-button state all
 * come from the caller, and every change goes back out through the on... callbacks. A submission
 * passes from CommentComposer's onSubmit to MainViewModel.postComment together with slug.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.ui.theme.notosans
import com.velmelor.app.viewmodel.MainViewModel

/**
 * The caller must store each value a callback reports and pass it back in through the matching
 * parameter, or the fields and error flags shown here will not change.
 */
@Composable
fun CommentComposerSection(
    mainViewModel: MainViewModel,
    slug: String,
    canComment: Boolean,
    isMember: Boolean,
    commentValue: TextFieldValue,
    nameValue: TextFieldValue,
    location: UserLocation?,
    locationSearchResults: List<UserLocation>,
    isLocationEnabled: Boolean,
    hasNameError: Boolean,
    hasCommentError: Boolean,
    isButtonEnabled: Boolean,
    onCommentValueChange: (TextFieldValue) -> Unit,
    onNameValueChange: (TextFieldValue) -> Unit,
    onSearchLocation: (String) -> Unit,
    onSaveLocation: (UserLocation) -> Unit,
    onErrorNameChange: (Boolean) -> Unit,
    onErrorCommentChange: (Boolean) -> Unit,
    onEnableButtonClickChange: (Boolean) -> Unit,
) {
    // Only canComment picks the branch, and isMember is read only in the notice branch.
    if (canComment) {
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // CommentComposer takes plain strings, so the text is read out of each TextFieldValue
            // and every edit is wrapped in a new TextFieldValue before it reaches the caller. On
            // submit, onEnableButtonClickChange(false) runs before postComment, which lets the
            // caller disable the button for that request; the third submit argument is passed on
            // as locationId.
            CommentComposer(
                commentValue = commentValue.text,
                onCommentValueChange = { onCommentValueChange(TextFieldValue(it)) },
                nameValue = nameValue.text,
                onNameValueChange = { onNameValueChange(TextFieldValue(it)) },
                isNameError = hasNameError,
                isCommentError = hasCommentError,
                onErrorNameChange = onErrorNameChange,
                onErrorCommentChange = onErrorCommentChange,
                selectedLocation = location,
                locationSearchResults = locationSearchResults,
                onSelectedLocationChange = {
                },
                isSubmitting = isLocationEnabled,
                onSearchLocation = onSearchLocation,
                onSaveLocation = onSaveLocation,
                submitButtonTitle = stringResource(R.string.post_comment),
                isSubmitEnabled = isButtonEnabled,
                commentMinLines = 5,
                onSubmit = { name, comment, userId ->
                    onEnableButtonClickChange(false)
                    mainViewModel.postComment(
                        name = name,
                        content = comment,
                        slug = slug,
                        locationId = userId
                    )
                }
            )
        }
    } else {
        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.post_comment_na_title),
                color = MaterialTheme.colors.onBackground,
                fontWeight = FontWeight.W800,
                fontFamily = notosans,
                style = MaterialTheme.typography.caption,
            )
            Spacer(Modifier.size(12.dp))
            // For example, a member who cannot comment sees post_comment_na_desc_members, and
            // anyone else sees post_comment_na_desc_login.
            Text(
                text = stringResource(
                    if (isMember) R.string.post_comment_na_desc_members
                    else R.string.post_comment_na_desc_login
                ),
                color = MaterialTheme.colors.onBackground,
                style = MaterialTheme.typography.caption
            )
        }
    }
}
