package com.selsalix.motionvibe.ui

/**
 * A screen that can show a busy indicator while a request runs.
 */
interface ProgressInterface {
    /**
     * May be called again before hide(); BaseActivity reuses a single overlay.
     */
    fun show()
    fun hide()
}
