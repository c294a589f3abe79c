// Stand-in for Fabric and Crashlytics, a crash-report service that can't be had here: nothing is
// kept and no report is sent anywhere.
package io.fabric.sdk.android

import android.content.Context

open class Kit

class Fabric private constructor() {

    class Builder(context: Context) {
        fun kits(vararg kits: Kit) = this

        fun debuggable(debuggable: Boolean) = this

        fun build() = Fabric()
    }

    companion object {
        fun with(context: Context, vararg kits: Kit) = Fabric()

        fun with(fabric: Fabric) = fabric
    }
}
