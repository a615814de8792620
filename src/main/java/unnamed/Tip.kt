/*
 * Gson-mapped Item whose "icon" key carries a drawable resource name as text.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Tip(
    @SerializedName("title") var title: String,
    @SerializedName("content") var content: String,
    @SerializedName("icon") var drawableResourceName: String) : Item
