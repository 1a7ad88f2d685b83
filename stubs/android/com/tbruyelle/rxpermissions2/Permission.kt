// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2), which Maven Central does
// not serve: the answer for one permission.
package com.tbruyelle.rxpermissions2

class Permission(
    val name: String,
    val granted: Boolean,
    /** Denied, but the app may still explain why it needs it and ask again. */
    val shouldShowRequestPermissionRationale: Boolean
)
