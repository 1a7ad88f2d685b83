package com.selsalix.motionvibe

/**
 * Build settings that the Android Gradle plugin would generate. The API and web base URLs point at
 * the stub server on this machine (stubs/server).
 */
object BuildConfig {
    const val FLAVOR = "concourse"
    const val APPLICATION_ID = "com.motionvibe.concourse"
    /**
     * Sent as NetworkID by the AppService calls that default to it.
     */
    const val NETWORK_ID: Int = 999
    const val VERSION_NAME = "1.0"
    const val API_BASE_URL = "http://localhost:8089/api/"
    const val WEB_BASE_URL = "http://localhost:8089/web/"
}
