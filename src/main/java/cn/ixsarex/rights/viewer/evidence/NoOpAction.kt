/*
 * A single shared zero-argument callback whose invoke does nothing.
 */
package cn.ixsarex.rights.viewer.evidence

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
