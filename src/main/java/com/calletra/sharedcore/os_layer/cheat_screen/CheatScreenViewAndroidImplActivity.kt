package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calletra.sharedcore.R

@Composable
internal fun CheatScreenTopBar(
    screenName: String,
    onBackListener: (() -> Unit)?,
    onCloseListener: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {

        onBackListener?.let {
            IconButton(onClick = { it() }) {
                Image(
                    painter = painterResource(R.drawable.r89_ic_back_arrow),
                    contentDescription = "",
                    modifier = Modifier
                        .height(20.dp)
                        .width(20.dp),
                    contentScale = ContentScale.Crop
                )
            }
        }
        Text(
            text = screenName,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = 20.dp),
            fontSize = 20.sp
        )
        IconButton(onClick = { onCloseListener() }) {
            Image(
                painter = painterResource(R.drawable.r89_ic_close),
                contentDescription = "",
                modifier = Modifier
                    .height(20.dp)
                    .width(20.dp),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
