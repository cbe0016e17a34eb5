/*
 * Compose screens for user settings: a theme picker, a list for following editorials, a sign-in
 * button and a footer row of icon buttons. The picker and the list read view-model LiveData
 * through observeAsState and write back through view-model calls. A tap therefore changes nothing
 * on screen by itself; the highlight or button colour moves only when the observed data emits
 * again. The sign-in button starts an activity for result, and its callback fetches a Firebase ID
 * token and hands it, with the user id, to the user repository.
 */
package com.velmelor.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.velmelor.app.R
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.enums.Theme
import com.velmelor.app.ui.theme.notosans
import com.velmelor.app.viewmodel.MainViewModel
import java.util.Locale

@Composable
fun DisplayThemeSettings(navController: NavHostController,
                         mainViewModel: MainViewModel
) {
    // Holds null until the LiveData first emits, so a fresh screen falls into the else branch and
    // highlights the third row.
    val themePreference by mainViewModel.theme.observeAsState()
    // Because the value is overwritten below on every composition, the remembered value never
    // survives past the next recomposition.
    var selection by remember { mutableStateOf(0) }
    // Re-derive the selected index from the stored theme on every composition
    selection =
        when (themePreference) {
            "LIGHT" -> {
                0
            }
            "DARK" -> {
                1
            }
            else -> {
                2
            }
        }
    // Always enabled, so the system back gesture only pops this destination off the navigation
    // stack.
    BackHandler(true) {
        navController.popBackStack()
    }
    Column(modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.size(24.dp))
        Text(
            modifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(id = R.string.display_settings),
            style = MaterialTheme.typography.h5,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            modifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(id = R.string.display_settings_desc),
            style = MaterialTheme.typography.caption
        )
        Spacer(modifier = Modifier.size(24.dp))
        Text(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .align(Alignment.CenterHorizontally),
            text = stringResource(id = R.string.theme),
            style = MaterialTheme.typography.h4,
            fontWeight = FontWeight.SemiBold,
            fontFamily = notosans,
        )
        Spacer(modifier = Modifier.size(24.dp))
        // The order must match the indices in the when above: LIGHT is row 0, DARK is row 1 and
        // anything else is row 2.
        val themesList = mutableListOf(Theme.LIGHT, Theme.DARK, Theme.SYSTEM)
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
        ) {
            // Each row gets its position rather than its Theme, and compares that position against
            // selection to decide whether it is marked.
            items(themesList.size) { index ->
                DisplayThemeSettingsItem(
                    themesList = themesList,
                    mainViewModel = mainViewModel,
                    selection = selection,
                    index = index
                )
            }
        }
    }
}

@Composable
private fun DisplayThemeSettingsItem(themesList: MutableList<Theme>,
                                     mainViewModel: MainViewModel,
                                   selection: Int,
                                   index: Int) {
    // The whole row is the tap target. It only asks the view model to store the theme; the mark
    // moves once theme emits again and DisplayThemeSettings recomputes selection.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp)
            .clickable { mainViewModel.setTheme(themesList[index].toString()) }
    ) {
        // Fades the mark in or out over 750 ms whenever this row gains or loses the selected
        // state.
        Crossfade(
            targetState = selection == index, animationSpec = tween(750),
            label = ""
        ) {
            if (it) {
                Icon(
                    torch_logo,
                    contentDescription = "selected",
                    modifier = Modifier.size(18.dp)
                )
            } else {
                // An unselected row still draws the icon, but transparent, so it keeps the same 18
                // dp footprint and the labels of all rows stay aligned.
                Icon(
                    torch_logo,
                    modifier = Modifier.size(18.dp),
                    contentDescription = "",
                    tint = Color.Transparent
                )
            }
        }
        Spacer(modifier = Modifier.size(18.dp))
        // Fails with an exception if a Theme entry has no string resource.
        Text(
            text = stringResource(id = themesList[index].res!!),
            modifier = Modifier.padding(8.dp)
        )
    }
}

@Composable
fun EditorialPicker(mainViewModel: MainViewModel, onCheck: (Editorial) -> Unit) {
    // Null before the first emission; the item count below then falls back to 0, so the list
    // starts empty.
    val editorials by mainViewModel.allEditorials.observeAsState()
    LazyColumn(
        modifier = Modifier
            .then(Modifier.fillMaxSize())
            .padding(12.dp),
    ) {
        // Rows are built by position, and every access reads the current list again instead of
        // holding on to one entry.
        items(editorials?.size ?: 0) { pick ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .width(240.dp)
                        .weight(2f)
                        .padding(vertical = 2.dp),
                    text = editorials?.get(pick)?.title ?: "",
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                )
                // Toggles the follow state by passing a copy with followed flipped. onCheck then
                // gets the entry read again from the observed list, not the copy that was sent to
                // updateEditorial.
                TextButton(
                    modifier = Modifier.weight(1f),
                    onClick = {
                        if (editorials?.get(pick)?.followed == true) {
                            mainViewModel.updateEditorial(e = editorials?.get(pick)?.copy(followed = false)!!)
                        } else {
                            mainViewModel.updateEditorial(e = editorials?.get(pick)?.copy(followed = true)!!)
                        }
                        onCheck.invoke(editorials?.get(pick)!!)
                    },
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (editorials?.get(pick)?.followed!!)
                            androidx.compose.material3.MaterialTheme.colorScheme.primary else Color.Transparent
                    ),
                    content = {
                        Text(text = if (!editorials?.get(pick)!!.followed) "follow"
                            .uppercase(Locale.ROOT) else "followed"
                            .uppercase(Locale.ROOT))
                    }
                )
            }
        }
    }
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Login(modifier: Modifier, mainViewModel: MainViewModel, auth: FirebaseAuth) {
    // Captured during composition because the result callback runs outside composable scope and
    // needs a context for the Toast.
    val context = LocalContext.current
    // Receives the failure text built in the else branch below.
    var credential by remember {
        mutableStateOf("Credential Status")
    }
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts
            .StartActivityForResult()) { result ->
            val response = IdpResponse.fromResultIntent(result.data)
            if (result.resultCode == Activity.RESULT_OK) {
                // With false, Firebase may return a cached token instead of forcing a refresh. The
                // listener runs later, after this callback has already returned.
                auth.currentUser?.getIdToken(false)?.addOnCompleteListener { idToken ->
                    val token = if (idToken.isSuccessful) idToken.result?.token else null
                    // A failed task or a result with no token ends here after logging the task's
                    // exception, and the repository is not called.
                    if (token == null) {
                        Log.e("SignInIdToken", "Failed to acquire idToken", idToken.exception)
                        return@addOnCompleteListener
                    }
                    // If the current user has no uid at this point, "." is passed in its place.
                    mainViewModel.userRepository.getUser(token,
                        auth.currentUser?.uid?:".")
                    Log.d("SignInIdToken", "Acquired idToken with result" +
                            "code ${result.resultCode}")
                }
                // Logged straight away, before the token listener above has run, so it does not
                // mean the repository call has taken place.
                Log.d("SignInIdToken", "Signed in and Acquired")
                return@rememberLauncherForActivityResult
            } else {
                // If the response carries no error message, the template inserts the text "null"
                // at the end of the string.
                credential = "Authentication failed ${response?.error?.message
                    ?.let {
                        convertFirebaseExceptions(it)
                    }}"
                Toast.makeText(context, "Sign in Failed", Toast.LENGTH_SHORT).show()
            }
        }
    // Clicking hands the launcher and the provider list to onSignInClicked; the result then comes
    // back through the callback above.
    ExtendedFloatingActionButton(
        modifier = modifier,
        text = { Text(text = stringResource(id = R.string.sign_in)) },
        icon = { Icon(painter = painterResource(id = R.drawable.acct_50), contentDescription = "Account Logo") },
        containerColor = androidx.compose.material3.MaterialTheme.colorScheme.primary,
        onClick = {
            onSignInClicked(launcher = launcher, providers = Provider.getSignInProviders())
        }
    )
}

@Composable
fun Footer() {
    // Four icon buttons spaced evenly across a 64 dp tall bar, with a fixed 12 dp gap between
    // neighbours.
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceAround,
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)) {
        // Every onClick in this row is an empty lambda, so tapping these buttons has no effect
        // beyond the press indication.
        IconButton(onClick = { }) {
            Icon(contentDescription = "Share", painter = painterResource(id = R.drawable.share_24),
                modifier = Modifier.size(24.dp))
        }
        Spacer(modifier = Modifier.size(12.dp))
        IconButton(onClick = { }) {
            // The heart icon is drawn at 18 dp while the other three use 24 dp.
            Icon(modifier = Modifier.size(18.dp),
                contentDescription = "Favorited", painter = painterResource(
                    id = R.drawable.hearted_20))
        }
        Spacer(modifier = Modifier.size(12.dp))
        IconButton(onClick = { }) {
            Icon(contentDescription = "Save",
                painter = painterResource(id = R.drawable.ic_baseline_label_24),
                modifier = Modifier.size(24.dp))
        }
        Spacer(modifier = Modifier.size(12.dp))
        IconButton(onClick = { }) {
            Icon(contentDescription = "More",
                painter = painterResource(id = R.drawable.rounded_more_horiz_24),
                modifier = Modifier.size(24.dp))
        }
    }
}
