/*
 * Declares a single callback, onEvent, that receives one Event per call.
 */
package com.renmerel.tiktik.plugin

interface PluginCallback {
    fun onEvent(event: Event)
}
