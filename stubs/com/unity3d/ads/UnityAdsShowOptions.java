/* Stand-in for the Unity Ads SDK's show options: an ad service is not rebuilt here. */
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
