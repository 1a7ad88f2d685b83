package com.selsalix.motionvibe

/**
 * Marks the activity that hosts the app's navigation (MainActivity).
 */
interface NavigationCallback
