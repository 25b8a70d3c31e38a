// Stand-in for the CM game SDK's image-loading hook (com.cmcm.cmgame.IImageLoader): the app
// implements it; the game list uses it for game icons.
package com.cmcm.cmgame

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

interface IImageLoader {
    fun loadImage(context: Context, imageUrl: String, imageView: ImageView, @DrawableRes defRsid: Int)
}
