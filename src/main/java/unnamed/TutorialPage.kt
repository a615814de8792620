/*
 * Gson-mapped tutorial page made of an image string, a title and content text.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class TutorialPage(
    @SerializedName("image") var image: String,
    @SerializedName("title") var title: String,
    @SerializedName("content") var content: String)
