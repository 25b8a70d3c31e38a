// Stand-in for the BJX ad SDK's ad request (com.pw.us.Setting): the ad type (1 native, 3 reward
// video, 5 splash), the placement id, its listener and, for native ads, the view group to show in.
package com.pw.us

import android.app.Activity
import android.view.ViewGroup

class Setting private constructor(
    activity: Activity,
    val type: Int,
    val adid: String,
    internal val adListener: IAdListener?,
    internal val rewardAdListener: IRewardAdListener?
) {
    constructor(activity: Activity, type: Int, adid: String, listener: IAdListener) :
        this(activity, type, adid, listener, null)

    constructor(activity: Activity, type: Int, adid: String, listener: IRewardAdListener) :
        this(activity, type, adid, null, listener)

    var adViewGroup: ViewGroup? = null

    /** Set by a load, cleared when the ad is shown (an ad shows once). */
    internal var loaded = false
}
