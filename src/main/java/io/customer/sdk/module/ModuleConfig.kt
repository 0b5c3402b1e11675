package io.customer.sdk.module

/**
 * Settings of one module of the SDK.
 */
interface ModuleConfig
