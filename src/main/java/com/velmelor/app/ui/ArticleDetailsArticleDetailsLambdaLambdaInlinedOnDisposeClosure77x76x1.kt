package com.velmelor.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ArticleDetailsArticleDetailsLambdaLambdaInlinedOnDisposeClosure77x76x1(
    private val scrollJobHolder: ArticleDetailsArticleDetailsScrollJobHolderClosure1x1,
    private val scope: CoroutineScope,
    private val commentsSectionY: MutableState<Float?>,
    private val scrollableColumnY: MutableState<Float?>,
    private val mainViewModel: MainViewModel
) : DisposableEffectResult {
    override fun dispose() {
        scrollJobHolder.job?.cancel()
        scrollJobHolder.job = null
        commentsSectionY.value = null
        scrollableColumnY.value = null
        scope.launch(block = ArticleDetailsArticleDetailsClosure6x1x1x1(mainViewModel))
    }
}
