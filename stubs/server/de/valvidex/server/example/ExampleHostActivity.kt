// The example host: an app's Activity that does the host's part of an ident and no more. It
// initializes the SDK with a config whose environment is the caller's server and starts an ident.
package de.valvidex.server.example

import android.app.Activity
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowResult
import de.valvidex.core.IDnowSDK
import de.valvidex.core.network.ServerEnvironment

class ExampleHostActivity : Activity() {
    var result: IDnowResult? = null

    fun startIdent(environment: ServerEnvironment, token: String) {
        val config = IDnowConfig.Builder.getInstance().withLanguage("en").build()
        config.interceptors.add(environment)
        IDnowSDK.getInstance().initialize(this, config)
        IDnowSDK.getInstance().startIdent(token) { result ->
            println("IDnowResult: $result")
            this.result = result
        }
    }
}
