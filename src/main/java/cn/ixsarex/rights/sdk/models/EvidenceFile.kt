/*
 * Holds an evidence file's id, size, type, extension and link URL as nullable strings, and is
 * Java-serializable.
 */
package cn.ixsarex.rights.sdk.models

import java.io.Serializable

class EvidenceFile(
        val id: String? = null,
        val fileSize: String? = null,
        val fileType: String? = null,
        val fileExtension: String? = null,
        val linkUrl: String? = null) : Serializable
