/*
 * Builds the onboarding screen: a header with a back arrow, logo and page indicator, a two-page
 * horizontal pager, and a full-width button at the bottom. All data comes from MainViewModel
 * LiveData, observed as Compose state: editorials, topics, the completion flag and editorialSlug.
 * Page 0 lists editorials to pick from and page 1 shows a closing image. The back arrow and the
 * button launch coroutine actions on the shared pagerState from one composition scope, and the
 * button stays disabled until editorialSlug holds text. Changes to the completion flag go to a
 * collector that gets both the view model and the nav controller.
 */
package com.velmelor.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.East
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.velmelor.app.R
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.Topic
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.ui.theme.lightGray
import com.velmelor.app.ui.theme.secondary
import com.velmelor.app.ui.theme.white
import com.velmelor.app.viewmodel.MainViewModel
import java.util.Collections
import kotlinx.coroutines.launch

/**
 * Screen root; pagerState is the single source of the current page for the header, the pager, the
 * button label and both navigation actions.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun OnBoarding(navController: NavHostController, mainViewModel: MainViewModel) {
    val pagerState = rememberPagerState(0)
    val scope = rememberCoroutineScope()

    // observeAsState starts from the LiveData's current value, or null if none is set yet; the
    // fetch effect at the end relies on that null.
    val editorials = mainViewModel.allEditorials.observeAsState()
    val topics = mainViewModel.allTopics.observeAsState()
    val hasCompletedOnBoarding = mainViewModel.hasCompletedOnBoarding.observeAsState()
    val editorialSlug = mainViewModel.editorialSlug.observeAsState()

    Column(Modifier
        .background(color = MaterialTheme.colors.background)
        .fillMaxSize()) {
        // Passing currentPage lets the header hide the back arrow on page 0; scope.launch runs
        // OnBoardingPreviousPageAction as the coroutine body with the pager state.
        OnBoardingHeader(navController, pagerState.currentPage) {
            scope.launch(block = OnBoardingPreviousPageAction(pagerState))
        }
        // A count of 2 gives page indexes 0 and 1; weight(1f, true) makes the pager take all
        // height left between the header and the button.
        HorizontalPager(
            count = 2,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, true),
            state = pagerState,
        ) { page ->
            val title = when (page) {
                0 -> stringResource(R.string.onboarding_title_1)
                2 -> stringResource(R.string.onboarding_title_2)
                else -> ""
            }
            val desc = when (page) {
                0 -> stringResource(R.string.onboarding_desc)
                2 -> stringResource(R.string.onboarding_desc)
                else -> ""
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                Arrangement.Top,
                Alignment.Start
            ) {
                // Only page 0 gets a title and description above its content; page 1 shows just
                // the image.
                if (page < 1) {
                    Text(
                        text = title,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        style = MaterialTheme.typography.h5
                    )
                    Spacer(Modifier.size(12.dp))
                    Text(
                        text = desc,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        style = MaterialTheme.typography.overline
                    )
                }
                // Page 0 shows EditorialPicker and page 1 shows OnBoardingComplete.
                when(page) {
                    0 -> EditorialPicker(editorials, mainViewModel)
                    1 -> OnBoardingComplete()
                    2 -> TopicsPicker(topics, mainViewModel, editorialSlug.value)
                }
            }
        }
        Box(Modifier.padding(horizontal = 24.dp), Alignment.TopStart) {
            // Enabled only when editorialSlug is non-null and non-empty, so on a first visit the
            // button shows the secondary colour until an editorial is picked; each click launches
            // OnBoardingNextOrFinishAction with the pager, slug state and view model.
            Button(
                onClick = {
                    scope.launch(
                        block = OnBoardingNextOrFinishAction(pagerState, editorialSlug, mainViewModel)
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !(editorialSlug.value.isNullOrEmpty()),
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = LocalCustomColorsScheme.current.orangeColor,
                    disabledBackgroundColor = secondary
                )
            ) {
                // Wrapping both children in a Box lets the arrow sit at the end while the label
                // stays centred on its own.
                Box(Modifier.fillMaxWidth(), Alignment.TopStart) {
                    Icon(
                        Icons.Outlined.East,
                        null,
                        Modifier
                            .align(Alignment.CenterEnd)
                            .padding(horizontal = 12.dp),
                        white
                    )
                    // Page 0 shows the "next" label and page 1 shows "start_reading".
                    Text(
                        text = if (pagerState.currentPage < 1) stringResource(R.string.next) else stringResource(R.string.start_reading),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(bottom = 2.dp),
                        color = white
                    )
                }
            }
        }
        Spacer(Modifier.size(24.dp))
    }

    // Keyed on Unit, this runs once each time OnBoarding enters composition, and fetches only when
    // no editorial list was already held by the LiveData.
    LaunchedEffect(Unit) {
        if (editorials.value == null) mainViewModel.getAllEditorials()
    }

    // snapshotFlow emits the flag's current value first and then each change, so a flag already
    // set on entry also reaches the collector.
    LaunchedEffect(Unit) {
        snapshotFlow { hasCompletedOnBoarding.value }
            .collect(OnBoardingCompletionCollector(mainViewModel, navController))
    }
}

/**
 * Shows the finishing image centred in the page.
 */
@Composable
fun OnBoardingComplete() {
    val scroll = rememberScrollState()
    Column(
        Modifier
            .fillMaxSize()
            .padding(12.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        // FillHeight scales the image to 35% of the column height and keeps its aspect ratio.
        AsyncImage(
            model = R.drawable.finish_icon,
            contentDescription = null,
            modifier = Modifier.fillMaxHeight(0.35f),
            contentScale = ContentScale.FillHeight
        )
        Spacer(Modifier.size(12.dp))
    }
}

/**
 * Shows a spinner until topics arrive, then one row per topic, with the selection kept in local
 * state and handed to a saver when the picker leaves composition.
 */
@Composable
private fun TopicsPicker(
    topics: State<List<Topic>?>,
    model: MainViewModel,
    editorialSlug: String?
) {
    // Held with remember, so the selection survives recomposition but starts again as an empty set
    // whenever the picker re-enters composition.
    val selectedTopics = remember { mutableStateOf<Set<Topic>>(Collections.unmodifiableSet(emptySet<Topic>())) }
    if (topics.value == null) {
        Box(
            Modifier
                .fillMaxSize(), Alignment.TopStart
        ) {
            CircularProgressIndicator(
                color = LocalCustomColorsScheme.current.orangeColor,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    } else {
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            // With a null list the count falls back to 0; each row object gets the topics,
            // selection, slug and model, and is invoked with the index inside the LazyItemScope.
            items(
                topics.value?.size ?: 0,
                itemContent = { index -> with(OnBoardingTopicsPickerTopicRow(topics, selectedTopics, editorialSlug, model)) { invoke(index) } }
            )
        }
    }

    // The lambda must return a dispose result, so the saver built here is what Compose disposes
    // when the picker leaves composition; with a Unit key it is built once, capturing the
    // editorialSlug from the first composition.
    DisposableEffect(Unit) {
        OnBoardingTopicsPickerSelectionSaver(selectedTopics, editorialSlug, model)
    }

    // Keyed on the State object rather than its value, so the effect does not restart on new
    // lists; snapshotFlow instead delivers each new topics list to the opt-in collector along with
    // selectedTopics.
    LaunchedEffect(topics) {
        snapshotFlow { topics.value }
            .collect(OnBoardingTopicsPickerOptInCollector(selectedTopics))
    }
}

/**
 * Lists editorials in a lazy column and overlays a spinner while the list is still null.
 */
@Composable
private fun EditorialPicker(
    editorials: State<List<Editorial>?>,
    model: MainViewModel,
) {
    // Observing editorialSlug here makes the picker recompose when the selection changes, not only
    // when the parent does.
    val slug = model.editorialSlug.observeAsState()
    // For editorials with slugs a, b, c and slug b this gives 1; an unknown or null slug gives -1,
    // and a null list gives 0.
    val initialIndex = editorials.value?.indexOfFirst { it.slug == slug.value } ?: 0
    Box(
        Modifier
            .fillMaxSize(), Alignment.TopStart
    ) {
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            // Each row object is invoked with the LazyItemScope as receiver and the row index.
            items(
                editorials.value?.size ?: 0,
                itemContent = { index -> OnBoardingEditorialPickerEditorialRow(editorials, initialIndex, model).invoke(this, index) }
            )
        }
        // Drawn after the list, so the spinner sits centred over the empty list while editorials
        // are null.
        if (editorials.value == null) {
            CircularProgressIndicator(
                color = LocalCustomColorsScheme.current.orangeColor,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * Draws the back row, the logo and the page indicator, and calls onBack when the arrow is tapped.
 */
@Composable
fun OnBoardingHeader(
    navController: NavHostController,
    currentPage: Int,
    onBack: () -> Unit
) {
    Column(
        Modifier
            .fillMaxWidth()
    ) {
        Row(
            Modifier
                .height(48.dp)
                .fillMaxWidth(),
            Arrangement.Start,
            Alignment.CenterVertically) {
            // The row keeps its 48dp height on page 0 even without the arrow, so the logo and
            // indicator do not move when the page changes.
            if (currentPage > 0)
            IconButton(onBack) { Icon(Icons.Default.ArrowBack, null) }
        }
        Spacer(Modifier.size(12.dp))
        Row(
            Modifier
                .fillMaxWidth(),
            Arrangement.Center,
            Alignment.CenterVertically
        ) {
            AsyncImage(
                model = R.drawable.thelocal_logo,
                contentDescription = null,
                modifier = Modifier.height(42.dp)
            )
        }
        Spacer(Modifier.size(24.dp))
        // Page indicator: three gray dots with an orange marker shifted by the current page
        Box(Modifier
            .align(Alignment.CenterHorizontally)
            .height(8.dp)
            .width(50.dp), Alignment.TopStart) {
            // Three 10dp dots plus two 10dp spacers make exactly 50dp, filling the box, so the
            // dots sit at 0–10, 20–30 and 40–50dp.
            Row(
                Modifier
                    .fillMaxSize()
                    .height(8.dp),
                Arrangement.Center,
                Alignment.Top
            ) {
                Box(
                    Modifier
                        .height(8.dp)
                        .width(10.dp)
                        .clip(CircleShape)) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(lightGray))
                }
                Spacer(Modifier.size(10.dp))
                Box(
                    Modifier
                        .height(8.dp)
                        .width(10.dp)
                        .clip(CircleShape)) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(lightGray))
                }
                Spacer(Modifier.size(10.dp))
                Box(
                    Modifier
                        .height(8.dp)
                        .width(10.dp)
                        .clip(CircleShape)) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(lightGray))
                }
            }
            Row(
                Modifier,
                Arrangement.Start,
                Alignment.Top
            ) {
                // The spacer pushes the 30dp marker right by 20dp per page, and animateContentSize
                // animates that shift: page 0 covers 0–30dp over the first two dots, page 1 covers
                // 20–50dp over the last two.
                Spacer(Modifier
                    .animateContentSize()
                    .width((currentPage * 20).dp))
                Box(
                    Modifier
                        .height(8.dp)
                        .width(30.dp)
                        .clip(CircleShape)) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(LocalCustomColorsScheme.current.orangeColor))
                }
            }
        }
    }
}
