package com.brarenix.util.extension

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * sets the image into given image-view with the given image url
 *
 * @param url the image url
 */
fun ImageView.loadImage(url: String)
{
    // fitCenter scales the image to fit inside the view and keeps its aspect ratio.
    Glide.with(context)
            .load(url)
            .asBitmap() //Change asBitmap() to asGif() when loading a GIF
            .fitCenter()
            .into(this)
}
