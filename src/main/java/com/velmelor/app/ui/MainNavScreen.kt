/*
 * Defines a closed set of screen objects, each tied to one fixed route string.
 */
package com.velmelor.app.ui

sealed class MainNavScreen(val route: String) {
    object Splash : MainNavScreen("splash")
    object Main : MainNavScreen("main")
    object OnBoarding : MainNavScreen("onBoarding")
    object Billing : MainNavScreen("billing")
}
