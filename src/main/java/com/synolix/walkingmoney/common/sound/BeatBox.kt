package com.synolix.walkingmoney.common.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

import java.io.File
import java.io.IOException

/**
 * 加载 assets/sounds 下的音效（如金币音）到 SoundPool，按需播放
 */
class BeatBox(context: Context) {

    /**
     * Sounds play as game effects, at most 5 at once; a further play while 5 are sounding is
     * dropped or replaces one by SoundPool's priority rules.
     */
    companion object {
        private const val TAG = "BeatBox"
        private const val SOUNDS_FOLDER = "sounds"
        private const val MAX_SOUNDS = 5
    }

    /**
     * Only the application context is kept, so an Activity passed in is not held for the life of
     * the pool; the passed context is the fallback when there is none.
     */
    private val appContext = context.applicationContext ?: context
    private val soundPool = SoundPool.Builder()
        .setMaxStreams(MAX_SOUNDS)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /**
     * Loaded during construction, so this must stay below appContext and soundPool, which
     * loadSounds reads.
     */
    val sounds: List<Sound> = loadSounds()

    fun play(sound: Sound) {
        // A sound whose load failed keeps a null id and is skipped without error.
        val soundId = sound.soundId ?: return
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f)
    }

    private fun loadSounds(): List<Sound> {
        val soundNames = try {
            // Sorted for a stable order; a missing folder or a listing error gives an empty list,
            // not an exception.
            appContext.assets.list(SOUNDS_FOLDER)?.sorted() ?: emptyList()
        } catch (e: IOException) {
            Log.e(TAG, "Could not list assets", e)
            emptyList<String>()
        }
        return soundNames.map { name ->
            val sound = Sound("$SOUNDS_FOLDER/$name")
            try {
                // SoundPool returns the id at once but loads asynchronously, so a play issued
                // right after may be silent.
                sound.soundId = soundPool.load(copyToCache(sound.assetPath).path, 1)
            } catch (e: IOException) {
                Log.e(TAG, "Could not load sound $name", e)
            }
            sound
        }
    }

    /**
     * SoundPool 按文件路径加载：音效第一次用到时从 assets 复制到缓存目录
     */
    private fun copyToCache(assetPath: String): File {
        val file = File(appContext.cacheDir, assetPath)
        // Only existence is checked; a cached file is reused as is on later runs.
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            // Written to a .tmp file first and renamed, so an interrupted copy never leaves a
            // partial file that exists() would accept.
            val tmp = File(file.path + ".tmp")
            appContext.assets.open(assetPath).use { input ->
                tmp.outputStream().use { output -> input.copyTo(output) }
            }
            tmp.renameTo(file)
        }
        return file
    }
}
