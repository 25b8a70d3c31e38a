// Stand-in for the Huawei Ads SDK's request settings (com.huawei.hms.ads.AdParam): nothing to set
// for placeholder ads.
package com.huawei.hms.ads

class AdParam private constructor() {

    class Builder {
        fun build(): AdParam = AdParam()
    }
}
