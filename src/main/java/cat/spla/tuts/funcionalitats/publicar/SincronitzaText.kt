/*
 * Pushes the state's text into the text field value, placing the cursor after the last character.
 */
package cat.spla.tuts.funcionalitats.publicar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal fun sincronitzaText(
    estat: EstatPublicar,
    valor: MutableState<TextFieldValue>,
) {
    // Only text is compared, so matching text keeps the user's selection; text "hola" puts the
    // cursor at 4.
    if (estat.text != valor.value.text) {
        valor.value = TextFieldValue(
            text = estat.text,
            selection = TextRange(estat.text.length),
        )
    }
}
