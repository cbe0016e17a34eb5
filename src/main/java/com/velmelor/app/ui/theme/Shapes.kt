/*
 * Sets the Material shapes to rounded corners of 4, 8 and 24 dp for small, medium and large
 * components.
 */
package com.velmelor.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val shapes = Shapes(
    small = RoundedCornerShape(size = 4.dp),
    medium = RoundedCornerShape(size = 8.dp),
    large = RoundedCornerShape(size = 24.dp)
)
