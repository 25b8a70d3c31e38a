// Stand-in backend: the XXTEA side of the protocol (request "params" of …security endpoints, signed reply data).
package com.synolix.walkingmoney.server

import org.xxtea.XXTEA

object ParamsCipher {
    /** Key the app decrypts SignedCallback data with (network/SignedCallback.kt). */
    const val SIGN_KEY = "NETWORK_SIGN_KEY_PLACEHOLDER"

    /** Request keys the app's callers encrypt `params` with. */
    const val KEY_XXTEA = "YOUR_XXTEA_KEY"
    const val KEY_PLACEHOLDER = "XXTEA_KEY_PLACEHOLDER"
    const val KEY_REQUEST_SECRET = "YOUR_REQUEST_SECRET"

    /** Reply data for SignedCallback readers: Base64(XXTEA(json, SIGN_KEY)). */
    fun signData(json: String): String = XXTEA.encryptToBase64String(json, SIGN_KEY)

    /**
     * Base64(XXTEA("k=v&…&timestamp=s", key)) → map, or null when it does not decrypt with [key]
     * or lacks the timestamp.
     */
    fun decryptParams(params: String, key: String): Map<String, String>? {
        val text = try {
            XXTEA.decryptBase64StringToString(params, key)
        } catch (e: Exception) {
            null
        } ?: return null
        val map = text.split('&').filter { it.contains('=') }.associate {
            val i = it.indexOf('=')
            it.substring(0, i) to it.substring(i + 1)
        }
        return if (map.containsKey("timestamp")) map else null
    }
}
