/*
 * Suspends while the list animates to its first item, then calls onMostraPendents.
 */
package cat.spla.tuts.funcionalitats.timeline

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollAndShowPendents(
    estatLlista: LazyListState,
    onMostraPendents: () -> Unit,
) {
    estatLlista.animateScrollToItem(0)
    // This runs only after the scroll animation finishes. If the scroll is cancelled, it is
    // skipped.
    onMostraPendents()
}
