// Stand-in for Unity Ads (see Unity.kt).
package com.unity3d.services

object UnityServices {
    enum class UnityServicesError { INVALID_ARGUMENT, INIT_SANITY_CHECK_FAIL }
}

interface IUnityServicesListener {
    fun onUnityServicesError(error: UnityServices.UnityServicesError?, message: String?)
}
