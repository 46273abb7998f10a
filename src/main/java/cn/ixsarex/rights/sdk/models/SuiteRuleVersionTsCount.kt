/*
 * Holds a single nullable string field, v1, which starts as null.
 */
package cn.ixsarex.rights.sdk.models

class SuiteRuleVersionTsCount {
    var v1: String? = null
}
