// Stand-in for the Crashlytics kit of Fabric (see Fabric.kt): it reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
