package com.selsalix.motionvibe.ui.adapter

/** Parts of the home header that can be rebound on their own. */
enum class HomeHeaderPayload {
    /**
     * Passed as a payload so only the check-in count is rebound.
     */
    TotalCheckins
}
