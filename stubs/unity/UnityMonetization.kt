// Stand-in for Unity Ads (see Unity.kt): no ad is ever ready.
package com.unity3d.services.monetization

import com.unity3d.services.monetization.placementcontent.core.PlacementContent

object UnityMonetization {
    fun isReady(placementId: String) = false

    fun getPlacementContent(placementId: String) = PlacementContent("NO_FILL")
}
