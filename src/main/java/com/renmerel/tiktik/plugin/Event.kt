package com.renmerel.tiktik.plugin

/**
 * What a PluginCallback receives.
 */
class Event
