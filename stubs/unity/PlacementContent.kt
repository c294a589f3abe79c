// Stand-in for Unity Ads (see Unity.kt).
package com.unity3d.services.monetization.placementcontent.core

open class PlacementContent(val type: String)
