/*
 * Opens a saved article when invoked by filling its slug into the Article route pattern and
 * navigating with a trailing "/false" segment.
 */
package com.velmelor.app.ui

import androidx.navigation.NavHostController
import com.velmelor.app.data.model.SavedArticle

internal class OpenArticleAction(
    private val article: SavedArticle,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        val articleScreen = BottomNavScreen.Article.route.replace("{slug}", article.slug)
        navController.navigate("$articleScreen/false")
    }
}
