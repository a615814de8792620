/*
 * Describes one attached file, whose contents travel as a Base64 string, for Gson to map to
 * lowercase JSON keys.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ClaimAttachment(
    @SerializedName("filetype")
    val fileType: String,
    @SerializedName("filename")
    val fileName: String,
    @SerializedName("filesize")
    val fileSize: Long,
    @SerializedName("base64")
    val base64: String
)
