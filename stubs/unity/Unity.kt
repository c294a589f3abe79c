// Stand-in for Unity Ads: there is no ad server here, so no placement is ever ready.
package com.unity3d.ads

object UnityAds {
    enum class FinishState { ERROR, SKIPPED, COMPLETED }
}
