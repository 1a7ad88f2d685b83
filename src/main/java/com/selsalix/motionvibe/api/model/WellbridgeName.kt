/*
 * Holds a name with its string index, as listed in User.names.
 */
package com.selsalix.motionvibe.api.model

class WellbridgeName(
    val name: String,
    val index: String)
