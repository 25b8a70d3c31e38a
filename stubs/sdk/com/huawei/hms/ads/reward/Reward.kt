// Stand-in for the Huawei Ads SDK's reward (com.huawei.hms.ads.reward.Reward): what a watched
// reward ad grants; the app only passes it along.
package com.huawei.hms.ads.reward

class Reward internal constructor()
