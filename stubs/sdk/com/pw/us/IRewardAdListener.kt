// Stand-in for the BJX ad SDK's reward-video and splash listener (com.pw.us.IRewardAdListener).
package com.pw.us

interface IRewardAdListener {
    fun onLoaded(setting: Setting)
    fun onError(msg: String)
    fun onShowed()
    fun onDownloadStarted(adUid: String)
    fun onDownloadFinished(adUid: String, filePath: String)
    fun onInstalled(adUid: String, filePath: String)
    fun onVideoComplete()
    fun onClosed()
}
