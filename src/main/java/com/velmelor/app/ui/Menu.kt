/*
 * Builds the app's menu screen: a search field, a list of topic groups that expand to show
 * sub-topics, and a list of editions followed by social links and company details. Menu keeps the
 * search text and passes it down to MenuSection, which picks what to draw for each of the three
 * rows. Choosing a topic or edition first writes the filter into MainViewModel, then navigates, so
 * the screen it opens can read the new filter. Topic links and pages are first turned into full
 * URLs by resolveTopicMenuUrl and appendEditorialSlug, then opened through the WebPage route.
 */
package com.velmelor.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.OutlinedTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.size.Size
import com.google.firebase.analytics.FirebaseAnalytics
import com.velmelor.app.R
import com.velmelor.app.config.getFacebookUrl
import com.velmelor.app.config.getInstagramUrl
import com.velmelor.app.config.getTwitterUrl
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

/**
 * Draws the menu as a lazy list of exactly three rows, shaped by MenuSection. The search text
 * state lives here rather than inside a row, so typed text is kept even if the search row scrolls
 * out and leaves composition.
 */
@Composable
fun Menu(
    controller: NavHostController,
    model: MainViewModel,
    analytics: FirebaseAnalytics
) {
    var newsFeedSearch = model.getNewsFeedSearch()
    // remember with no keys runs this block only on first composition. The field starts from the
    // stored search, with the cursor at its end, and later changes to the stored search are not
    // shown until Menu is composed again.
    var searchText by remember {
        mutableStateOf(
            TextFieldValue(
                newsFeedSearch ?: "",
                TextRange(newsFeedSearch?.length ?: 0)
            )
        )
    }

    LazyColumn {
        // The count of 3 must match the branches in MenuSection: index 0 is search, 1 is topics,
        // and any other index falls to editions.
        items(3) { index ->
            MenuSection(
                index,
                model,
                controller,
                searchText
            ) { searchText = it }
        }
    }
}

/**
 * The sections of the menu, in order: the article search, the topics and the editions.
 */
@Composable
fun MenuSection(
    index: Int,
    model: MainViewModel,
    controller: NavHostController,
    searchText: TextFieldValue,
    onSearchTextChange: (TextFieldValue) -> Unit
) {
    // Index 0 draws the search field. The field only reports edits upward through
    // onSearchTextChange, so the text shown is always the state held by Menu.
    when (index) {
        0 -> {
            val focusManager = LocalFocusManager.current
            OutlinedTextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                singleLine = true,
                placeholder = { Text(stringResource(R.string.search_articles)) },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    focusManager.clearFocus()
                    model.setNewsFeedSearch(searchText.text.trim().ifEmpty { null })
                    controller.navigate(
                        route = BottomNavScreen.Home.route.replace("{openByType}", "search")
                    ) {
                        // Pops every back stack entry above Menu while keeping Menu itself.
                        // launchSingleTop then stops a second Home copy being pushed if one is
                        // already on top.
                        popUpTo(BottomNavScreen.Menu.route) {
                            inclusive = false
                        }
                        launchSingleTop = true
                    }
                }),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            )
        }
        1 -> Topics(model, controller)
        else -> Editorials(model, controller)
    }
}

/**
 * Lists the editions from the view model and marks the current one. Below them come social icons
 * whose targets depend on the current edition, then a logo and the company's name and address
 * lines from string resources.
 */
@Composable
fun Editorials(mainViewModel: MainViewModel, navController: NavHostController) {
    val editorialSlug by mainViewModel.editorialSlug.observeAsState()
    val allEditorials by mainViewModel.allEditorials.observeAsState()
    val uriHandler = LocalUriHandler.current

    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.size(12.dp))
        Text(
            text = stringResource(R.string.choose_edition).uppercase(),
            style = MaterialTheme.typography.button,
            color = MaterialTheme.colors.secondary,
            modifier = Modifier.padding(horizontal = 12.dp)
        )
        Spacer(modifier = Modifier.size(6.dp))
        (allEditorials)?.forEach { editorial ->
            Column(modifier = Modifier
                .clickable {
                    // Order matters here. The data URI is reset and the new edition stored before
                    // refreshHomeFeed is called, so the refresh runs with the chosen edition
                    // already in the model.
                    mainViewModel.resetDataUri()
                    mainViewModel
                        .setNewsFeedEditorial(editorial.slug)
                    mainViewModel.refreshHomeFeed()
                    // popUpTo Home with inclusive = true removes any existing Home entry and
                    // everything above it. Home is then pushed again with the new edition, not
                    // reused with the old one.
                    navController.navigate(route = BottomNavScreen.Home.route) {
                        popUpTo(BottomNavScreen.Home.route) {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                }
            ) {
                Spacer(modifier = Modifier.size(6.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon and its trailing spacer are drawn only when an icon source is
                    // given. A blank icon leaves just the name, with no gap in front of it.
                    if (editorial.icon.isNotBlank()) {
                        // The SVG decoder lets vector icons load. Size.ORIGINAL requests the image
                        // at its own size, and the 24dp height modifier below then sets how large
                        // it is drawn.
                        val imageRequest = ImageRequest.Builder(LocalContext.current)
                            .decoderFactory(SvgDecoder.Factory())
                            .data(editorial.icon)
                            .size(Size.ORIGINAL)
                            .build()
                        Image(
                            painter = rememberAsyncImagePainter(imageRequest),
                            contentDescription = null,
                            modifier = Modifier.height(24.dp)
                        )
                        Spacer(modifier = Modifier.size(12.dp))
                    }
                    Text(
                        text = editorial.shortName,
                        color = if (editorialSlug.isNullOrEmpty()) {
                            MaterialTheme.colors.onBackground
                        } else {
                            if (editorialSlug != editorial.slug) MaterialTheme.colors.onBackground
                            else LocalCustomColorsScheme.current.orangeColor
                        },
                        style = MaterialTheme.typography.button,
                        modifier = Modifier.padding(bottom = 2.dp)
                    )
                    Spacer(modifier = Modifier.weight(1f))
                }
                Spacer(modifier = Modifier.size(6.dp))
            }
        }
        Spacer(modifier = Modifier.size(24.dp))
        Divider()
        Spacer(modifier = Modifier.size(24.dp))
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // Each social icon passes the selected slug, with a blank slug turned into null, to
            // its config URL getter. Tapping opens the result through the platform URI handler.
            AsyncImage(
                model = R.drawable.facebook,
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .clickable {
                        uriHandler.openUri(
                            getFacebookUrl(
                                editorialSlug?.ifBlank { null }
                            )
                        )
                    })
            Spacer(modifier = Modifier.size(24.dp))
            AsyncImage(
                model = R.drawable.twitter,
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        uriHandler.openUri(
                            getTwitterUrl(
                                editorialSlug?.ifBlank { null }
                            )
                        )
                    }
                    .size(32.dp))
            Spacer(modifier = Modifier.size(24.dp))
            AsyncImage(
                model = R.drawable.instagram,
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        uriHandler.openUri(
                            getInstagramUrl(
                                editorialSlug?.ifBlank { null }
                            )
                        )
                    }
                    .size(32.dp))
            Spacer(modifier = Modifier.size(24.dp))
            AsyncImage(
                model = R.drawable.linkedin,
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        uriHandler.openUri("https://www.linkedin.com/company/news-publisher")
                    }
                    .size(32.dp))
        }
        Spacer(modifier = Modifier.size(24.dp))
        AsyncImage(
            model = R.drawable.thelocal_logo,
            contentDescription = null,
            modifier = Modifier
                .height(24.dp)
                .align(Alignment.CenterHorizontally),
            contentScale = ContentScale.FillHeight
        )
        Spacer(modifier = Modifier.size(24.dp))
        Text(
            text = stringResource(R.string.menu_company_name),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.body1
        )
        Text(
            text = stringResource(R.string.menu_company_address),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.body1
        )
        Text(
            text = stringResource(R.string.menu_company_city),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.body1
        )
        Text(
            text = stringResource(R.string.menu_company_country),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.body1
        )
        Spacer(modifier = Modifier.size(24.dp))
    }
}

/**
 * Lists topic menu items. A tap either toggles a group's sub-list, opens a web page, or sets a tag
 * or category filter and opens Home. openIndex holds at most one open group, so opening a group
 * closes any other. The item that matches the current feed request's tag or category is drawn in
 * orange.
 */
@Composable
fun Topics(mainViewModel: MainViewModel, navController: NavHostController) {
    val newsFeedRequest by mainViewModel.newsFeedRequest.observeAsState()
    val topicMenuItems by mainViewModel.topicMenuItems.observeAsState()
    val editorialSlug by mainViewModel.editorialSlug.observeAsState()
    // Stores a position in the sorted list, not in topicMenuItems. null means every group is
    // closed.
    var openIndex by remember { mutableStateOf<Int?>(null) }

    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.size(12.dp))
        Text(
            text = stringResource(R.string.topics).uppercase(),
            style = MaterialTheme.typography.button,
            color = MaterialTheme.colors.secondary,
            modifier = Modifier.padding(horizontal = 12.dp)
        )
        Spacer(modifier = Modifier.size(6.dp))
            // sortedBy on a Boolean puts false before true, so groups that have sub-items come
            // first. The sort is stable, so each part keeps its original order. The LaunchedEffect
            // below repeats this exact sort so its indexes point at the same rows.
            val topicsList = topicMenuItems?.sortedBy { it.items.isNullOrEmpty() }
        // animateContentSize makes the row's height change smoothly when its group opens or
        // closes.
        topicsList?.forEachIndexed { index, menuItem ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize()
            ) {
                Spacer(modifier = Modifier.size(6.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // An item with sub-items only toggles: tapping the open group closes
                            // it (null), and tapping another group moves openIndex to that group.
                            if (!menuItem.items.isNullOrEmpty()) {
                                openIndex = if (openIndex != index) index else null
                            } else {
                                // The type is lowercased only for these comparisons, so "Link",
                                // "PAGE" and "Tag" all match. Navigation below still passes the
                                // original, unlowered type.
                                val typeNorm = menuItem.type.lowercase()
                                val menuHref = menuItem.href
                                // Goes to the web page only for link or page items that have a
                                // non-empty href. A link item without an href falls through to the
                                // category branch.
                                if ((typeNorm == "link" || typeNorm == "page") && !menuHref.isNullOrEmpty()) {
                                    val slug = editorialSlug
                                    val resolved =
                                        resolveTopicMenuUrl(
                                            menuHref,
                                            typeNorm,
                                            slug
                                        )
                                    // The resolved URL is stored in the view model before
                                    // navigating, because the WebPage route takes no argument and
                                    // must read it from there.
                                    mainViewModel.setSettingsPath(resolved)
                                    navController.navigate(BottomNavScreen.WebPage.route)
                                } else {
                                    // Only "tag" sets the tag filter. Every other type, such as
                                    // "category", sets the categories filter with the item's slug.
                                    if (typeNorm == "tag") {
                                        mainViewModel.setNewsFeedTags(menuItem.slug)
                                    } else {
                                        mainViewModel.setNewsFeedCategories(menuItem.slug)
                                    }
                                    // menuItem.type is put into the Home route as given, keeping
                                    // its case. Home is opened with the same back stack handling
                                    // as the search action.
                                    navController.navigate(
                                        route = BottomNavScreen.Home.route.replace(
                                            "{openByType}",
                                            menuItem.type
                                        )
                                    ) {
                                        popUpTo(BottomNavScreen.Menu.route) {
                                            inclusive = false
                                        }
                                        launchSingleTop = true
                                    }
                                }
                            }
                        }
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = menuItem.name,
                        color = (if (menuItem.slug.isNotEmpty()) {
                            // An empty slug skips the comparison and keeps the default colour. A
                            // non-empty slug turns orange when it equals either the request's tags
                            // or its categories. The safe call yields null while no request has
                            // loaded, so nothing is highlighted then.
                            if (newsFeedRequest?.tags == menuItem.slug
                                || newsFeedRequest?.categories == menuItem.slug
                            ) {
                                LocalCustomColorsScheme.current.orangeColor
                            } else null
                        } else null) ?: MaterialTheme.colors.onBackground,
                        style = MaterialTheme.typography.button,
                        modifier = Modifier
                            .padding(bottom = 2.dp)
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // Only groups with sub-items show an arrow. It points up (ExpandLess) while
                    // that group is the open one.
                    if (!menuItem.items.isNullOrEmpty()) {
                        Icon(
                            imageVector = if (openIndex == null || openIndex != index) Icons.Default.ExpandMore
                            else Icons.Default.ExpandLess,
                            null
                        )
                    }
                }
                // Sub-items are composed only for the open group. They are indented 48dp and
                // followed by a divider that closes off the expanded block.
                if (openIndex == index) {
                    Spacer(modifier = Modifier.size(12.dp))
                    menuItem.items?.forEach { item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Sub-item taps follow the same rules as top-level taps but
                                    // cannot expand further, since sub-items of sub-items are
                                    // never drawn.
                                    val itemTypeNorm = item.type.lowercase()
                                    val itemHref = item.href
                                    if ((itemTypeNorm == "page" || itemTypeNorm == "link")
                                        && !itemHref.isNullOrEmpty()
                                    ) {
                                        val slug = editorialSlug
                                        val resolved =
                                            resolveTopicMenuUrl(
                                                itemHref,
                                                itemTypeNorm,
                                                slug
                                            )
                                        mainViewModel.setSettingsPath(resolved)
                                        navController.navigate(BottomNavScreen.WebPage.route)
                                    } else {
                                        if (itemTypeNorm == "tag") {
                                            mainViewModel.setNewsFeedTags(item.slug)
                                        } else {
                                            mainViewModel.setNewsFeedCategories(item.slug)
                                        }
                                        navController.navigate(
                                            route = BottomNavScreen.Home.route.replace(
                                                "{openByType}",
                                                item.type
                                            )
                                        ) {
                                            popUpTo(BottomNavScreen.Menu.route) {
                                                inclusive = false
                                            }
                                            launchSingleTop = true
                                        }
                                    }
                                }
                                .padding(
                                    start = 48.dp,
                                    end = 12.dp,
                                    bottom = 2.dp
                                ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = item.name,
                                color = (if (item.slug.isNotEmpty()) {
                                    if (newsFeedRequest?.tags == item.slug
                                        || newsFeedRequest?.categories == item.slug
                                    ) {
                                        LocalCustomColorsScheme.current.orangeColor
                                    } else null
                                } else null)
                                    ?: MaterialTheme.colors.onBackground,
                                style = MaterialTheme.typography.button
                            )
                        }
                        Spacer(modifier = Modifier.size(12.dp))
                    }
                    Divider()
                }
                Spacer(modifier = Modifier.size(6.dp))
            }
        }
    }

    // Expand the topic group that contains the currently selected tag or category.
    LaunchedEffect(topicMenuItems, newsFeedRequest) {
        // Runs again whenever the menu data or the feed request changes. It only ever sets
        // openIndex, never clears it. If sub-items in several groups match, the last of those
        // groups in sorted order ends up open. A group the user opened by hand stays open until
        // one of the keys changes.
        topicMenuItems?.sortedBy { it.items.isNullOrEmpty() }?.forEachIndexed { menuIndex, menuItem ->
            menuItem.items?.forEach { item ->
                if (item.slug.isNotEmpty()) {
                    if (newsFeedRequest?.tags == item.slug || newsFeedRequest?.categories == item.slug) {
                       openIndex = menuIndex
                    }
                }
            }
        }
    }

}

/**
 * Turns a menu href into a full URL. Absolute http or https links are returned trimmed and
 * unchanged. Paths already under the mobile API root are put on the edition's host, which falls
 * back to "com" when the slug is null. Any other path is placed under the mobile pages endpoint
 * and then gets the edition slug as a query parameter.
 */
private fun resolveTopicMenuUrl(
    href: String,
    itemType: String,
    editorialSlug: String?
): String {
    val trimmed = href.trim()
    if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
        return trimmed
    }
    // Adds a leading slash when one is missing, so "about" and "/about" go down the same path
    // checks.
    val path = if (trimmed.startsWith("/")) trimmed else "/$trimmed"
    // API paths return here without appendEditorialSlug. Only the host carries the edition for
    // them, while page paths also get the query parameter.
    if (path.startsWith("/api/v1/mobile/")) {
        return "https://www.newsapp-${editorialSlug ?: "com"}.example$path"
    }
    val withoutLeading = path.removePrefix("/")
    // Example: href "about" with slug "se" becomes "/about", then "about" is placed after
    // /api/v1/mobile/pages/ on the se host. appendEditorialSlug then adds "?editorialSlug=se".
    val mobilePath = "https://www.newsapp-${editorialSlug ?: "com"}.example/api/v1/mobile/pages/$withoutLeading"
    return appendEditorialSlug(mobilePath, editorialSlug)
}

/**
 * Adds editorialSlug as a query parameter, choosing the joiner by whether the URL already has a
 * query. A null or blank slug returns the URL unchanged.
 */
private fun appendEditorialSlug(url: String, editorialSlug: String?): String {
    if (editorialSlug.isNullOrBlank()) return url
    // A "?" already present means a query string exists. For example, an href of "search?q=x" ends
    // in "search?q=x&editorialSlug=se" rather than getting a second "?".
    val joiner = if (url.contains("?")) "&" else "?"
    return url + joiner + "editorialSlug=" + editorialSlug
}
