package com.bradaria.newsdkplay.services

/**
 * Base of the remote services: the host and the paths keyed by their API enum's name.
 */
open class RemoteService(val baseUrl: String, val urls: Map<String, String>)
