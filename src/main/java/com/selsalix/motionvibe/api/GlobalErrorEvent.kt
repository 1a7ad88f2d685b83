/*
 * Carries the readable text of a failed API call over the app's error bus.
 */
package com.selsalix.motionvibe.api

data class GlobalErrorEvent(val message: String?)
