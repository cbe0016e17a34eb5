package com.velmelor.app.ui

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.velmelor.app.AppCmpManager
import com.velmelor.app.MainActivity
import com.velmelor.app.R
import com.velmelor.app.goToStore
import com.velmelor.app.ui.theme.localCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

// Settings list: draws the app title, the About, Contact, Terms, Privacy, Help and Rate rows,
// and their click handlers.
@Composable
private fun TheLocal(navController: NavHostController, model: MainViewModel) {
    val editorialSlug by model.editorialSlug.observeAsState()
    val canRate by model.canRate.observeAsState()
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    Spacer(modifier = Modifier.size(12.dp))
    Text(
        modifier = Modifier.padding(12.dp, 0.dp),
        text = stringResource(R.string.app_name).uppercase(),
        style = MaterialTheme.typography.button,
        color = MaterialTheme.colors.secondary
    )
    Spacer(modifier = Modifier.size(18.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                onAboutClick(model, editorialSlug, navController)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.logo,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(
                color = localCustomColorsScheme.current.grayIcons
            ),
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.about_us),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(6.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                model.setSettingsPath("https://support.example/hc/en-us/requests/new")
                navController.navigate(BottomNavScreen.Web.route)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Mail,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.contact_us),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                onTermsClick(model, editorialSlug, navController)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.ic_terms,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(
                color = localCustomColorsScheme.current.grayIcons
            ),
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.terms_of_service),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                onPrivacyClick(model, editorialSlug, navController)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Shield,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.privacy_policy),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                // Open the CMP consent form for privacy choices.
                when (val activity = context as? Activity) {
                    null -> Unit
                    else -> {
                        // Проверяем тип активити
                        when {
                            context is MainActivity -> {
                                (context as MainActivity).requestCmpUi("settings")
                            }
                            else -> {
                                AppCmpManager.showPrivacyOptions(activity)
                            }
                        }
                    }
                }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Shield,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.privacy_choices),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                uriHandler.openUri("https://support.example/hc/en-us")
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Outlined.HelpOutline,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.help_center),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))
    if (canRate == true) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp, 0.dp)
                .clickable {
                    goToStore(context)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.StarBorder,
                contentDescription = null,
                tint = localCustomColorsScheme.current.grayIcons
            )
            Spacer(modifier = Modifier.size(18.dp))
            Text(
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
                text = stringResource(R.string.rate_us),
                style = MaterialTheme.typography.button
            )
        }
        Spacer(modifier = Modifier.size(12.dp))
    }
}
