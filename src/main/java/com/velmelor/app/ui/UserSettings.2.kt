package com.velmelor.app.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.jakewharton.processphoenix.ProcessPhoenix
import com.velmelor.app.R
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdClient
import io.piano.android.id.models.PianoIdToken
import io.piano.android.id.models.PianoUserProfile

fun settingsUserProfile(state: MutableState<PianoUserProfile>): PianoUserProfile {
    return state.value
}

private fun launchSignIn(
    launcher: ManagedActivityResultLauncher<PianoIdClient.SignInContext, *>,
    model: MainViewModel,
    context: Context,
    state: State<Any?>
) {
    try {
        val signIn = PianoId.getInstance().signIn()
        launcher.launch(signIn.widget(state.value.takeIf { it == false }?.let { "register" } ?: "login"))
    } catch (e: Exception) {
        model.logError(e, "piano_signin_launch_error", listOf("UserSettings", "signIn"))
        ProcessPhoenix.triggerRebirth(context)
    }
}

private fun openAccountSettings(
    model: MainViewModel,
    state: State<Any?>,
    state1: State<PianoIdToken?>,
    controller: NavHostController
) {
    val local = state.value
    val local1 = state1.value?.accessToken
    //ktlint-disable max-line-length
    model.setSettingsPath("https://www.newsdesk.example/api/v1/mobile/account?editorialSlug=$local&token=$local1&tab=pianoid")
    //ktlint-enable max-line-length
    controller.navigate(BottomNavScreen.Web.route)
}

private fun openLibraryOrSubscriptions(
    state: State<Any?>,
    state1: State<Boolean?>,
    model: MainViewModel,
    state2: State<Any?>,
    state3: State<PianoIdToken?>,
    controller: NavHostController,
    handler: UriHandler
) {
    if (state.value != null && state1.value == false) {
        val local = state2.value
        val local1 = state3.value?.accessToken
        model.setSettingsPath("https://www.newsdesk.example/api/v1/mobile/account?editorialSlug=$local&token=$local1&tab=library")
        controller.navigate(BottomNavScreen.Web.route)
    } else {
        handler.openUri("https://play.google.com/store/account/subscriptions?package=com.velmelor.app")
    }
}

// Membership section: links to educational and corporate access pages
@Composable
private fun Membership(controller: NavHostController, model: MainViewModel) {

    val editorialSlug by model.editorialSlug.observeAsState()

    Spacer(modifier = Modifier.size(12.dp))
    Text(
        text = stringResource(id = R.string.membership).uppercase(),
        color = MaterialTheme.colors.secondary,
        style = MaterialTheme.typography.button,
        modifier = Modifier.padding(horizontal = 12.dp),
    )
    Spacer(modifier = Modifier.size(18.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clickable {
                model.setSettingsPath(
                    //ktlint-disable max-line-length
                    "https://www.newsdesk.example/api/v1/mobile/pages/educational-access?editorialSlug=$editorialSlug"
                    //ktlint-enable max-line-length
                )
                controller.navigate(BottomNavScreen.Web.route)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = R.drawable.ic_educational_access,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(LocalCustomColorsScheme.current.grayIcons)
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            text = stringResource(R.string.educational_access),
            style = MaterialTheme.typography.button,
            modifier = Modifier.padding(bottom = 2.dp)
        )
    }
    Spacer(modifier = Modifier.size(6.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clickable {
                model.setSettingsPath(
                    //ktlint-disable max-line-length
                    "https://www.newsdesk.example/api/v1/mobile/pages/corporate-access?editorialSlug=$editorialSlug"
                    //ktlint-enable max-line-length
                )
                controller.navigate(BottomNavScreen.Web.route)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = R.drawable.ic_corporate_access,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(LocalCustomColorsScheme.current.grayIcons)
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            text = stringResource(R.string.corporate_access),
            style = MaterialTheme.typography.button,
            modifier = Modifier.padding(bottom = 2.dp)
        )
    }
    Spacer(modifier = Modifier.size(12.dp))
}
