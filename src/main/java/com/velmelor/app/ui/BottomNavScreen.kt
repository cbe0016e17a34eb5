/*
 * Defines the fixed set of navigation destinations, each pairing a route pattern with a drawable
 * icon and a string label resource. Parts in braces are argument placeholders, and several
 * destinations share the same user icon and label.
 */
package com.velmelor.app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.velmelor.app.R

sealed class BottomNavScreen(
    val route: String,
    @DrawableRes val icon: Int,
    @StringRes val label: Int
) {
    /**
     * A value for {openByType} must be supplied, so the bare "home" path does not match this
     * route.
     */
    object Home : BottomNavScreen("home/{openByType}", R.drawable.home, R.string.home)
    object Menu : BottomNavScreen("menu", R.drawable.menu, R.string.menu)
    object Article : BottomNavScreen("home/article/{slug}", R.drawable.home, R.string.home)
    object WebPage : BottomNavScreen("menu/web", R.drawable.user, R.string.user)

    object UserSettings : BottomNavScreen("user_settings", R.drawable.user, R.string.user_account)
    object Newsletters : BottomNavScreen("user_settings/newsletters", R.drawable.user, R.string.newsletters)
    object Notifications : BottomNavScreen("user_settings/notifications", R.drawable.user, R.string.user)
    object SavedArticles : BottomNavScreen("user_settings/saved_articles", R.drawable.user, R.string.saved_articles)
    object Web : BottomNavScreen("user_settings/web", R.drawable.user, R.string.user)
    object Theme : BottomNavScreen("user_settings/theme", R.drawable.user, R.string.user)
    /**
     * A {url} value that contains slashes has to be URL-encoded to fit this single path segment.
     */
    object WebDetails : BottomNavScreen("web-details/{url}", R.drawable.user, R.string.user)
}
