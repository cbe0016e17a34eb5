package com.velmelor.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.velmelor.app.viewmodel.MainViewModel

@Composable
fun UserSettings(navController: NavHostController, mainViewModel: MainViewModel, firebaseAnalytics: FirebaseAnalytics) {

    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val tokenStatus = mainViewModel.pianoToken.observeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Settings Section
        Settings(navController, mainViewModel, tokenStatus, firebaseAnalytics)

        Divider()

        // Membership Section
        Membership(navController, mainViewModel)

        Divider()

        // TheLocal Section
        TheLocal(navController, mainViewModel)

        Divider()

        // App Info Section
        AppInfo(mainViewModel)
    }

    // Runs once when the screen enters composition
    LaunchedEffect(Unit) {
        mainViewModel.hasSubscription()

        restorePurchases(context, mainViewModel)
    }

}
