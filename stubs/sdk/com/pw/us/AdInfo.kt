// Stand-in for the BJX ad SDK's native-ad content (com.pw.us.AdInfo): the placeholder ad's texts;
// it has no pictures, so the image addresses are null.
package com.pw.us

class AdInfo internal constructor(
    val title: String,
    val desc: String,
    val btnText: String,
    val iconUrl: String?,
    val adChoice: String?,
    val imageUrl: String?
)
