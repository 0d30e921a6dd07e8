/*
 * Binds a fixed Status to onObreConversa, giving a no-argument action that calls it with that
 * status.
 */
package cat.spla.tuts.funcionalitats.timeline

import cat.spla.tuts.sistema.xarxa.models.Status

private class ObreConversaAction(
    private val onObreConversa: (Status) -> Unit,
    private val tut: Status,
) : () -> Unit {
    override fun invoke() {
        onObreConversa(tut)
    }
}
