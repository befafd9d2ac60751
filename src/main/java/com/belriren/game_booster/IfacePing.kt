/*
 * Callbacks a DoPing task makes on its activity before and after pinging.
 */
package com.belriren.game_booster

interface IfacePing {
    fun beforePing()
    fun onResultPing(result: String)
}
