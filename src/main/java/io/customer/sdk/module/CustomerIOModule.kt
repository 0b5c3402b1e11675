/*
 * Contract for a module that exposes a typed config and a name, and has an initialize() hook.
 */
package io.customer.sdk.module

/**
 * A part of the SDK that the host adds, initialized by the SDK once it is set up.
 */
interface CustomerIOModule<Config : ModuleConfig> {
    val moduleConfig: Config
    val moduleName: String

    fun initialize()
}
