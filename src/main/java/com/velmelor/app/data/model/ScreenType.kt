/*
 * Lists three screen kinds, with constant names written in lowercase.
 */
package com.velmelor.app.data.model

enum class ScreenType {
    post, page, list
}
