// Stand-in for the BJX ad SDK's native-ad listener (com.pw.us.IAdListener).
package com.pw.us

interface IAdListener {
    fun onLoaded(adInfo: AdInfo, setting: Setting)
    fun onError(msg: String?)
    fun onDownloadStarted()
    fun onDownloadFinished(msg: String?)
    fun onInstalled()
    fun onShowed()
    fun onClicked()
}
