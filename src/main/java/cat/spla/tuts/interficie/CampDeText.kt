package cat.spla.tuts.interficie

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Alçada mínima del camp de text. Si el contingut és més alt, el camp creix.
 */
private val ALCADA_DE_CAMP = 40.dp

/**
 * Composable reutilitzable que encapsula un camp d'entrada de text amb l'estètica dels camps
 * outlined de Material 3: un contenidor arrodonit (que canvia de color amb el focus o l'error), un
 * text indicatiu quan el camp és buit i, optativament, un sufix i un text d'ajuda a sota. Tot el
 * camp fa, com a mínim, [ALCADA_DE_CAMP] d'alçada.
 *
 * @param valor El text escrit, com a estat.
 * @param onCanvia Callback que rep el nou text que s'acaba d'escriure.
 * @param text Text que es mostra quan el camp està buit.
 * @param activat Si és false, el camp es mostra desactivat i no es pot escriure.
 * @param esError Si és true, el camp es pinta amb els colors d'error.
 * @param ajuda Text optatiu (null per defecte) que es mostra sota el camp com a ajuda.
 * @param sufix Text optatiu (null per defecte) que es mostra al final del camp com a sufix.
 * @param esContrasenya Si és true, el text que s'hi escriu es veurà amb punts.
 * @param opcionsDeTeclat Quin teclat sortirà si es fa clic al camp de text, que per defecte és el
 * normal.
 * @param minLinies Nombre de línies mínim que fa el camp de text (per defecte 1, i aleshores el camp
 * és d'una sola línia).
 */
@Composable
fun CampDeText(
    valor: String,
    onCanvia: (String) -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    activat: Boolean = true,
    esError: Boolean = false,
    ajuda: String? = null,
    sufix: String? = null,
    esContrasenya: Boolean = false,
    opcionsDeTeclat: KeyboardOptions = KeyboardOptions.Default,
    // Optativament, línies mínimes mostrades, si no es volen línies només minim 1
    minLinies: Int = 1
) {
    // InteractionSource indica a Compose quan l'usuari interactua amb el camp (enfocar-lo,
    // apretar...); remember el conserva entre recomposicions
    val interactionSource = remember { MutableInteractionSource() }
    // Colors predeterminats dels camps outlined de Material 3
    val colors = OutlinedTextFieldDefaults.colors()
    // Estil del text: el local combinat amb bodyLarge
    val textStyle = LocalTextStyle.current.merge(
        MaterialTheme.typography.bodyLarge.copy(
            // color onSurface
            color = MaterialTheme.colorScheme.onSurface
        ))
    // El camp és d'una sola línia si només se'n demana una
    val esUnaUnicaLinia = minLinies == 1
    // Si és una contrasenya, el text es mostra amb punts; si no, tal qual
    val transformacioVisual: VisualTransformation =
                if (esContrasenya) PasswordVisualTransformation() else VisualTransformation.None
    // Color del cursor
    val formaDelCursor = SolidColor(MaterialTheme.colorScheme.primary)
    // BasicTextField amb una decoració pròpia basada en la dels camps outlined
    BasicTextField(
        // El text que ja estava escrit o les seves actualitzacions
        value = valor,
        // Callback amb el text nou
        onValueChange = onCanvia,
        // Alçada mínima del camp
        modifier = modifier
            .heightIn(min = ALCADA_DE_CAMP),
        // Si es pot escriure al camp
        enabled = activat,
        // si només es pot llegir
        readOnly = false,
        // Estil de la lletra:
        textStyle = textStyle,
        // Opcions del teclat
        keyboardOptions = opcionsDeTeclat,
        // Si serà d'una línia...
        singleLine = esUnaUnicaLinia,
        minLines = minLinies,
        // Com es mostra als usuaris el text que s'escriu
        visualTransformation = transformacioVisual,
        // Per a seguir el focus i les interaccions del camp
        interactionSource = interactionSource,
        // Definim el color que tindrà el cursor
        cursorBrush = formaDelCursor,
        // Caixa de decoració del camp
        decorationBox = { innerTextField: @Composable () -> Unit ->
            OutlinedTextFieldDefaults.DecorationBox(
                // El text actual del camp
                value = valor,
                // El camp de text intern que s'ha de pintar
                innerTextField = innerTextField,
                // Si està activat o no
                enabled = activat,
                // Si només es una línia o no
                singleLine = esUnaUnicaLinia,
                visualTransformation = VisualTransformation.None,
                // El mateix objecte d'interaccions que el camp, per a mostrar el focus
                interactionSource = interactionSource,
                // Si s'ha de mostrar com a error
                isError = esError,
                // Sense etiqueta
                label = null,
                // Text que es mostra quan el camp és buit
                placeholder = {
                    Text(text = text, style = MaterialTheme.typography.bodyLarge)
                },
                leadingIcon = null,
                trailingIcon = null,
                prefix = null,
                suffix = if (sufix == null) null else {
                    {
                        // A null suffix passes null, not an empty lambda, so the decoration box
                        // reserves no slot for it. The text field keeps its full width instead of
                        // leaving an empty gap at the end. Because the parameter is a read-only
                        // value, the check above smart-casts it to a non-null String inside the
                        // lambda. The suffix is drawn by the decoration box, not by the editable
                        // text, so it is never part of the value sent to onCanvia. It is also not
                        // hidden by the password transformation.
                        Text(text = sufix)
                    }
                },
                supportingText = if (ajuda == null) null else {
                    {
                        // Same null rule as the suffix: with no help text there is no
                        // supporting-text slot and no extra space under the field. When it is
                        // present, it sits inside the decoration, so the field's measured height
                        // grows beyond the 40dp minimum by the height of this line. The error
                        // colours from esError apply to it as well, since the decoration box
                        // receives the same isError flag. Only the text is shown, and no semantics
                        // or link to the input are added here.
                        Text(text = ajuda)
                    }
                },
                // posteu els vostres colors:
                colors = colors,
                // Espai entre el contingut i la vora del contenidor
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                container = {
                    OutlinedTextFieldDefaults.Container(
                        enabled = activat,
                        // Si hi ha error
                        isError = esError,
                        // Per a canviar l'aspecte segons les interaccions
                        interactionSource = interactionSource,
                        // Definim el color de la vora i del fons
                        colors = colors,
                        // Forma arrodonida del contenidor
                        shape = FORMA_DE_CONTENIDOR
                    )
                },
            )
        }
    )
}

/**
 * Afegeix un petit espai sota el camp de text.
 */
fun Modifier.espaiSotaElCamp(): Modifier {
    // The padding goes at the point where this is called in the chain. When it is passed as the
    // modifier of CampDeText, it comes before the heightIn added inside the field. That means the
    // 4dp sits outside the 40dp minimum, and a single-line field without help text then takes at
    // least 44dp in its parent. If it is appended after a fixed height instead, the 4dp is taken
    // from inside that height.
    return this.padding(bottom = 4.dp)
}
