// Stand-in for the Huawei Ads SDK's native-ad media (com.huawei.hms.ads.nativead.MediaContent): a
// placeholder picture described by its aspect ratio and colour.
package com.huawei.hms.ads.nativead

class MediaContent internal constructor(val aspectRatio: Float, val color: Int)
