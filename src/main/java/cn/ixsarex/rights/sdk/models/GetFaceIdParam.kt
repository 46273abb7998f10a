/*
 * Mutable holder for the fields of a face ID request, each nullable and starting as null.
 */
package cn.ixsarex.rights.sdk.models

class GetFaceIdParam {
    var bizSeqNo: String? = null
    var faceId: String? = null
    var appId: String? = null
    var version: String? = null
    var nonce: String? = null
    var orderNo: String? = null
    var transactionTime: String? = null
    /**
     * Carries a sign value; nothing in this class computes or checks it.
     */
    var sign: String? = null
    var userId: String? = null
}
