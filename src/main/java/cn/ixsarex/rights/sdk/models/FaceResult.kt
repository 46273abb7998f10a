/*
 * Result of a face check, holding a code, a message and an order number, each nullable.
 */
package cn.ixsarex.rights.sdk.models

class FaceResult {
    var code: String? = null
    var message: String? = null
    var orderNo: String? = null
}
