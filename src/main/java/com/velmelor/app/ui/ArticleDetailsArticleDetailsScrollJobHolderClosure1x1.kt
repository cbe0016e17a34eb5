package com.velmelor.app.ui

import kotlinx.coroutines.Job

class ArticleDetailsArticleDetailsScrollJobHolderClosure1x1 internal constructor() {
    var job: Job? = null
}
