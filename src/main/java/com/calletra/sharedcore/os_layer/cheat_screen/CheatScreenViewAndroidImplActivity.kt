/*
 * Hosts the Compose cheat screen. When the activity is created it reads the command list once from
 * the SDK's dependency provider. It then hands a nav controller, itself and that list to the nav
 * host, which receives the scaffold padding. CheatScreenCommands draws the list below a top bar.
 * CheatScreenTopBar draws that bar with an optional back button, a title and a close button.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.calletra.sharedcore.R
import com.calletra.sharedcore.R89AdFactoryAndroidInternal

/**
 * The SDK's cheat screen: lists the commands of the dependency provider; each opens its own screen.
 */
class CheatScreenViewAndroidImplActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is read only here, so commands added later appear only after the activity is
        // created again.
        val commandsList = R89AdFactoryAndroidInternal.dependencyProvider.cheatScreenCommands
        setContent {
            // rememberNavController keeps the same controller across recompositions, so the back
            // stack survives redraws.
            val navController = rememberNavController()
            Scaffold { innerPadding ->
                CheatScreenViewAndroidImplActivityNavHost(navController, this, commandsList)(innerPadding)
            }
        }
    }

    @Composable
    internal fun CheatScreenCommands(commandsList: List<AndroidCheatScreenCommand>, onBackListener: () -> Unit) {
        // Null goes in as the back action and the caller's listener as the close action. The list
        // screen therefore shows a close button and no back arrow.
        Scaffold(topBar = { CheatScreenTopBar("Cheat Screen", null, onBackListener) }) { innerPadding ->
            CheatScreenViewAndroidImplActivityCommandList(commandsList, this)(innerPadding)
        }
    }
}

/**
 * Lays out one row: back arrow if given, the title, then close. SpaceBetween pushes the outer
 * items to the edges.
 */
@Composable
internal fun CheatScreenTopBar(
    screenName: String,
    onBackListener: (() -> Unit)?,
    onCloseListener: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {

        // With a null listener no back button is drawn, and the row holds only the title and the
        // close button.
        onBackListener?.let {
            IconButton(onClick = { it() }) {
                Image(
                    painter = painterResource(R.drawable.r89_ic_back_arrow),
                    contentDescription = "",
                    modifier = Modifier
                        .height(20.dp)
                        .width(20.dp),
                    contentScale = ContentScale.Crop
                )
            }
        }
        Text(
            text = screenName,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = 20.dp),
            fontSize = 20.sp
        )
        // Close is always drawn, so every screen using this bar can be left.
        IconButton(onClick = { onCloseListener() }) {
            Image(
                painter = painterResource(R.drawable.r89_ic_close),
                contentDescription = "",
                modifier = Modifier
                    .height(20.dp)
                    .width(20.dp),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
