package com.velmelor.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.velmelor.app.R
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.ui.theme.notosans
import com.velmelor.app.viewmodel.MainViewModel

@Composable
fun NotificationsSettings(
    navController: NavHostController,
    mainViewModel: MainViewModel
) {
    val allTopics = mainViewModel.allTopics.observeAsState()
    val editorial = remember { mutableStateOf<Editorial?>(null) }
    val topicsVisible = remember { mutableStateOf(false) }
    // Back first leaves the topics list, then leaves the screen
    mainViewModel.backHandler = {
        if (topicsVisible.value) {
            topicsVisible.value = false
        } else {
            navController.popBackStack()
        }
    }
    BackHandler {
        if (topicsVisible.value) {
            topicsVisible.value = false
        } else {
            navController.popBackStack()
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Spacer(modifier = Modifier.size(24.dp))

        Text(
            text = stringResource(R.string.notification_settings),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.h5
        )

        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp),
            style = MaterialTheme.typography.caption, text = stringResource(R.string.notification_settings_desc)
        )

        Spacer(modifier = Modifier.size(24.dp))

        Text(
            text = stringResource(R.string.choose_edition).takeUnless { topicsVisible.value && editorial.value != null }
                ?: editorial.value?.shortName ?: "",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp).align(Alignment.CenterHorizontally),
            fontWeight = FontWeight.SemiBold,
            fontFamily = notosans,
            style = MaterialTheme.typography.h4
        )

        Spacer(modifier = Modifier.size(24.dp))

        if (!topicsVisible.value) {
            EditorialPicker(mainViewModel) {
                editorial.value = it
                topicsVisible.value = true
            }
        } else {
            TopicsPicker(allTopics, mainViewModel, editorial.value?.slug)
        }

    }

    DisposableEffect(Unit) {
        onDispose {
            mainViewModel.backHandler = {}
        }
    }

}
