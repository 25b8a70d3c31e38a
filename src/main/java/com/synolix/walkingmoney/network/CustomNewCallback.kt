package com.synolix.walkingmoney.network

/**
 * @ClassName: CustomNewCallback
 * @Description: 同 CustomCallback，code 200 但没有 data 时回调 onNoData()
 */
abstract class CustomNewCallback(requestName: String) : CustomCallback(requestName) {

    override fun onData(data: Any?) {
        // Empty or whitespace data counts as none. "{}" and "[]" are not blank and go to
        // onResponseSucceed.
        if (data == null || data.toString().isBlank()) {
            onNoData()
        } else {
            onResponseSucceed(data)
        }
    }

    /**
     * 请求成功但没有返回数据
     */
    open fun onNoData() {}
}
