// Starts the stand-in for the club's API server for manual use; an optional argument sets the port.
package com.selsalix.motionvibe.stubserver

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8089)
    server.start()
    println("Stub API server listening on http://localhost:${server.port}/api/ (Ctrl+C stops it)")
    Thread.currentThread().join()
}
