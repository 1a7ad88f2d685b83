package com.selsalix.motionvibe.utils

import android.graphics.Color
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

@Suppress("UNUSED_PARAMETER")
fun ImageView.loadDrawable(@DrawableRes drawable: Int, hasBanner: Boolean = false) {
    // hasBanner has no effect on loading.
    Glide.with(this).load(drawable).into(this)
}

/** With [hasOverlay] the picture is darkened, so a title drawn over it stays readable. */
fun ImageView.loadUrl(url: String, hasOverlay: Boolean = false) {
    // The filter is cleared when there is no overlay, because a reused view could keep an earlier
    // one. Alpha 96 of 255 is about 38% black.
    if (hasOverlay) setColorFilter(Color.argb(96, 0, 0, 0)) else clearColorFilter()
    Glide.with(this).load(url).into(this)
}

/** Crops the picture to fill the view, decoded at [factor] (0..1] of the view's size. */
fun ImageView.loadUrlCrop(url: String?, factor: Float) {
    // For example, a factor of 0.5 on a 200×200 view decodes the image at 100×100 before cropping.
    Glide.with(this).load(url).centerCrop().sizeMultiplier(factor).into(this)
}

fun ImageView.loadCircularDrawable(url: String) {
    Glide.with(this).load(url).circleCrop().into(this)
}

/** [image] is anything Glide loads: a Uri, a Bitmap, a URL, ... */
fun ImageView.loadCircularImage(image: Any?) {
    Glide.with(this).load(image).circleCrop().into(this)
}
