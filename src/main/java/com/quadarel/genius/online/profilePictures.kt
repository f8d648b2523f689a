/*
 * Two fixed picture URLs from the regular avatar path, numbered 1 and 7.
 */
package com.quadarel.genius.online

object profilePictures {
    val normal1 = "https://avatars.example/regular/1.png"
    val normal7 = "https://avatars.example/regular/7.png"
}
