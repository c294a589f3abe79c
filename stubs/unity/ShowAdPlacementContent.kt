// Stand-in for Unity Ads (see Unity.kt): there is no ad to show.
package com.unity3d.services.monetization.placementcontent.ads

import android.app.Activity
import com.unity3d.ads.UnityAds
import com.unity3d.services.monetization.placementcontent.core.PlacementContent

interface IShowAdListener {
    fun onAdStarted(placementId: String?)

    fun onAdFinished(placementId: String?, finishState: UnityAds.FinishState?)
}

class ShowAdPlacementContent : PlacementContent("SHOW_AD") {
    fun show(activity: Activity, listener: IShowAdListener) {}
}
