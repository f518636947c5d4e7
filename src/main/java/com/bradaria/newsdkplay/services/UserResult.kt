/*
 * Holds a user's ids, subject, login source and three SDK tokens.
 */
package com.bradaria.newsdkplay.services

data class UserResult(
    var userId: String,
    var showId: String,
    var subject: String,
    var loginSource: String,
    var sdkAccessToken: String,
    var sdkRefreshToken: String,
    var sdkServiceTokens: String
)
