/*
 * Short aliases for data-model types, letting the two distinct Response classes be used side by
 * side without import clashes.
 */
package io.norvaza.startupshow.utils

typealias AuthRequest = io.norvaza.data.model.authentication.Request
typealias AuthResponse = io.norvaza.data.model.authentication.Response
typealias AccessControlResponse = io.norvaza.data.model.access_control.Response
typealias EPG = io.norvaza.data.model.player.programme.Programme
