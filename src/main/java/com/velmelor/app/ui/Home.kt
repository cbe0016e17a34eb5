/*
 * Shows the home feed from MainViewModel's LiveData as a scrolling list with pull-to-refresh, a
 * progress bar and shimmering placeholder rows, then renders each entry as an article card or an
 * ad slot. Data flows from homeFeed into the LazyColumn, then through HomeFeedItem, then to
 * AdViewComponent for ad rows. Three effects run beside the UI. One passes visible-item changes to
 * HomeLoadMoreCollector. One requests the consent UI once the feed is non-empty on the home route.
 * One logs a single screen_feed analytics event.
 */
package com.velmelor.app.ui

import android.content.res.Configuration
import android.os.Bundle
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.velmelor.app.R
import com.velmelor.app.data.model.Article
import com.velmelor.app.shimmer
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.calletra.sharedcore.R89AdFactory
import com.velmelor.app.MainActivity
import com.velmelor.app.config.SESSION
import com.velmelor.app.viewmodel.MainViewModel

/**
 * Home screen for feed
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Home(
    navController: NavHostController,
    mainViewModel: MainViewModel,
    firebaseAnalytics: FirebaseAnalytics,
    openByType: String,
    notificationPermissionResolved: Boolean
) {
    val context = LocalContext.current
    val consentShown = mainViewModel.consentShown.observeAsState(false)
    val cmpResolved = mainViewModel.cmpResolved.observeAsState(false)
    // Read from the back stack during composition and used below as an effect key, so a route
    // change restarts the consent check.
    val currentRoute = navController.currentBackStackEntry?.destination?.route

    val configuration = LocalConfiguration.current
    // Any landscape orientation counts here, so a phone turned sideways also gets the 60%-wide
    // centred column.
    val isTablet = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val listState = mainViewModel.homeFeed.observeAsState()
    val editorialSlug = mainViewModel.editorialSlug.observeAsState()
    val isFetching = mainViewModel.homeFeedFetching.observeAsState()
    val lazyListState = rememberLazyListState()
    // True only while fetching with no items yet. For example, fetching with 20 items loaded gives
    // false, so paging shows only the linear bar and not the pull spinner.
    val isFetchingFullFeed = isFetching.value == true && (listState.value?.isEmpty() != false)

    val pullRefreshState = rememberPullRefreshState(
        refreshing = isFetchingFullFeed,
        onRefresh = {
            if (mainViewModel.isHomeFeedFetched()) {
                // Once a first fetch has happened, a pull refreshes the feed; before that it
                // starts a fresh fetch from offset 0.
                mainViewModel.refreshHomeFeed()
            } else {
                mainViewModel.fetchArticles(0, true)
            }
        }
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Main content container
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(if (isTablet) 0.6f else 1f)
                .align(Alignment.Center)
        ) {
            LazyColumn(
                modifier = Modifier
                    .pullRefresh(state = pullRefreshState, enabled = isFetching.value == false)
                    .fillMaxWidth()
                    .weight(1f),
                state = lazyListState
            ) {
                // A null feed yields 10 rows with null articles, which render as shimmer
                // placeholders. An empty list yields no rows.
                items(
                    count = listState.value?.size ?: 10,
                    itemContent = { index ->
                        HomeFeedItem(listState.value?.getOrNull(index), navController)
                    }
                )
            }
            if ( isFetching.value == true ) {
                LinearProgressIndicator(modifier = Modifier
                    .fillMaxWidth())
            }
        }

        // Repeats the isFetchingFullFeed condition, so the spinner matches the refreshing flag
        // given to the pull state.
        PullRefreshIndicator(
            refreshing = isFetching.value == true && (listState.value?.isEmpty() != false),
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }

    // Keyed on the list state, so one collector runs for the screen's lifetime and receives every
    // change in the visible items.
    LaunchedEffect(lazyListState) {
        snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo }
            .collect(HomeLoadMoreCollector(lazyListState, mainViewModel))
    }

    // Restarts whenever the feed goes from absent or empty to non-empty, or the route, either
    // consent flag or the permission flag changes.
    LaunchedEffect(
        listState.value != null && listState.value?.isNotEmpty() == true,
        currentRoute,
        consentShown.value,
        cmpResolved.value,
        notificationPermissionResolved
    ) {
        if (notificationPermissionResolved &&
            !consentShown.value &&
            !cmpResolved.value) {
            // The route is compared with the unfilled template string, not with a concrete path.
            if (listState.value?.isNotEmpty() == true &&
                currentRoute == "home/{openByType}") {
                (context as? MainActivity)?.requestCmpUi()
                // Marking consent as shown flips consentShown, so later restarts of this effect
                // skip the request.
                mainViewModel.markConsentShown()
            }
        }
    }

    // The Unit key makes this run once each time Home enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Any openByType other than "tag" or "category" is reported as "feed".
        val siteSection = when(openByType){
            "tag" -> {
                "tag"
            }

            "category" -> {
                "category"
            }

            else -> {
                "feed"
            }
        }

        val bundle = Bundle()
        bundle.putString("screen_name", siteSection)
        // The value is read once at launch, so it is null if editorialSlug has not emitted yet.
        bundle.putString("edition", editorialSlug.value)
        bundle.putString("session", SESSION)
        bundle.putString("os", "android")
        firebaseAnalytics.logEvent("screen_feed", bundle)
    }
}

/**
 * A row of the home feed: a placeholder while the feed loads, an ad slot for ad rows,
 * otherwise the article with its members/partner label; a click opens the article.
 */
@Composable
private fun HomeFeedItem(article: Article?, navController: NavHostController) {
    val customColorsScheme = LocalCustomColorsScheme.current
    // Ad rows show only the label and the ad slot, and return early, so no divider follows them.
    if (article?.ad == true) {
        Text(
            text = stringResource(R.string.advertisement),
            style = MaterialTheme.typography.caption,
            color = customColorsScheme.textAdvertisement,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
        // An empty adId becomes null, which makes AdViewComponent use its fallback unit.
        AdViewComponent(article.adId.ifEmpty { null }, article.adType)
        return
    }
    // When both slugs are present, the members label wins, because the checks at the label favour
    // isMembers.
    val isMembers = article?.types?.any { it.slug == "premium" } == true
    val isPartner = article?.types?.any { it.slug == "partner" } == true
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = article != null) {
                article?.let {
                    // The slug replaces {slug} in the Article route and "/false" is appended. A
                    // template x/{slug} with slug abc gives x/abc/false.
                    navController.navigate(
                        BottomNavScreen.Article.route.replace("{slug}", it.slug) + "/false"
                    )
                }
            }
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // A fixed 180dp cropped image that shimmers while the article is null.
        AsyncImage(
            model = article?.featuredImage,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .shimmer(article == null)
        )
        if (isMembers || isPartner) {
            Text(
                text = stringResource(if (isMembers) R.string.for_members else R.string.partner_content),
                style = MaterialTheme.typography.caption,
                color = MaterialTheme.colors.onBackground,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .background(if (isMembers) customColorsScheme.backgroundMembersField else customColorsScheme.backgroundPartnerField)
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
        Text(
            text = article?.title ?: "",
            style = MaterialTheme.typography.h6,
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth()
                .shimmer(article == null)
        )
        Text(
            text = article?.articleIntro ?: "",
            style = MaterialTheme.typography.body2,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .shimmer(article == null)
        )
        // This text has no shimmer, so a placeholder row shows an empty date line.
        Text(
            text = article?.createdAtDate() ?: "",
            style = MaterialTheme.typography.caption,
            color = customColorsScheme.grayColor,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
    // Drawn after every article and placeholder row.
    Divider()
}

/**
 * Reserves a fixed 260dp-high slot with a grey backdrop and places an ad view created by
 * R89AdFactory inside it. The AndroidView factory runs only when the view is first created and
 * there is no update block, so later changes to adUnit or format do not rebuild the ad.
 */
@Composable
internal fun AdViewComponent(adUnit: String? = null, format: String? = null) {
    // Fall back to the sticky footer placement when no ad unit is given
    val resolvedAdUnit = if (adUnit.isNullOrEmpty()) "thelocalappsdk-sticky-footer" else adUnit
    // Only an exact match on this format string selects the video outstream call; any other value,
    // including null, gets a plain banner.
    val isVideoOutstream = format == "video-outstream-banner"

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp + 10.dp)
    ) {
        // Fills the whole slot, so grey shows around the ad or wherever the ad does not cover the
        // slot.
        Box(
            modifier = Modifier
                .background(Color(0xFFE9E9E9))
                .align(Alignment.Center)
                .fillMaxSize()
        )

        AndroidView(
            factory = { ctx ->
                val layout = FrameLayout(ctx)
                if (isVideoOutstream) {
                    // The ad unit and the new FrameLayout are passed in, with null as the third
                    // argument; the layout itself is returned to Compose.
                    R89AdFactory.createVideoOutstreamBanner(resolvedAdUnit, layout, null)
                } else {
                    R89AdFactory.createBanner(resolvedAdUnit, layout, null)
                }
                layout
            },
            modifier = Modifier
                .align(Alignment.Center)
                .wrapContentSize()
        )
    }
}
