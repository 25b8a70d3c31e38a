package com.synolix.walkingmoney.common.sound

/**
 * 一个音效：assets 里的路径及 SoundPool 加载后的 id
 */
class Sound(val assetPath: String) {
    /**
     * "sounds/coin.mp3" gives "coin".
     */
    val name: String = assetPath.substringAfterLast('/').substringBeforeLast('.')
    var soundId: Int? = null
}
