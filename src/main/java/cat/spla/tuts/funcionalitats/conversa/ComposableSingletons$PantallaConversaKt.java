/*
 * Holds four ready-made composable blocks for the conversation screen, each built once as a static
 * field and handed out by a getter: a back-arrow icon labelled with the back string, the title
 * text, a refresh icon labelled with the refresh string, and the retry text drawn inside a row.
 * Every block follows the same path: it tags the current group with its location string, asks the
 * composer whether it must run, opens a trace event if tracing is active, emits one Icon or Text,
 * closes the trace, and otherwise skips to the end of its group.
 */
package cat.spla.tuts.funcionalitats.conversa;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.outlined.RefreshKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;

import cat.spla.tuts.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$PantallaConversaKt {
    /**
     * The getters are instance methods, so callers reach the blocks through this single instance,
     * while the blocks themselves sit in static fields created once when the class is initialised.
     */
    public static final ComposableSingletons$PantallaConversaKt INSTANCE = new ComposableSingletons$PantallaConversaKt();

    // region Internal Compose Lambdas
    private static Function2<Composer, Integer, Unit> lambda383940208 = (Function2) ComposableLambdaKt.composableLambdaInstance(
            -383940208,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                // Attaches the location string to the composer's current group for inspection
                // tooling; it does not change what is drawn.
                ComposerKt.sourceInformation(composer, "C188@9709L40,186@9559L225:PantallaConversa.kt#nkuger");
                // With changed = 2 the masked value equals 2, so no input is reported as changed
                // and bit 0 is clear, letting the composer skip the body; with changed = 3 or 0
                // the test is true and the icon is emitted again.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    // Start and end trace calls sit behind the same check, so a trace event is
                    // opened and closed under one condition.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                                -383940208,
                                changed,
                                -1,
                                "cat.spla.tuts.funcionalitats.conversa.ComposableSingletons$PantallaConversaKt.lambda$-383940208.<anonymous> (PantallaConversa.kt:186)");
                    }
                    // The trailing 12 is binary 1100, marking the third and fourth arguments
                    // (modifier and tint) as defaulted, so the null and 0L passed here give way to
                    // the icon's own defaults.
                    IconKt.Icon_ww6aTOc(
                            ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE),
                            StringResources_androidKt.stringResource(R.string.conversa_enrere, composer, 0),
                            null,
                            0L,
                            composer,
                            0,
                            12);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Taking this branch leaves the output of the previous run in place for this
                    // group instead of drawing it again.
                    composer.skipToGroupEnd();
                }
                // The Kotlin function type expects a Unit result, so the Java lambda returns the
                // shared Unit instance.
                return Unit.INSTANCE;
            });

    /**
     * The first number is the block's key and reappears in its trace event.
     */
    private static Function2<Composer, Integer, Unit> lambda1223145712 = (Function2) ComposableLambdaKt.composableLambdaInstance(
            1223145712,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C192@9881L39,192@9876L45:PantallaConversa.kt#nkuger");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                                1223145712,
                                changed,
                                -1,
                                "cat.spla.tuts.funcionalitats.conversa.ComposableSingletons$PantallaConversaKt.lambda$1223145712.<anonymous> (PantallaConversa.kt:192)");
                    }
                    // The mask 262142 equals 2 to the 18th minus 2, setting bits 1 through 17, so
                    // every argument after the string resource takes Text's default and only the
                    // title string is supplied.
                    TextKt.Text_Nvy7gAk(
                            StringResources_androidKt.stringResource(R.string.conversa_titol, composer, 0),
                            null,
                            0L,
                            null,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });

    private static Function2<Composer, Integer, Unit> lambda658901949 = (Function2) ComposableLambdaKt.composableLambdaInstance(
            658901949,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C253@14076L42,251@13939L214:PantallaConversa.kt#nkuger");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                                658901949,
                                changed,
                                -1,
                                "cat.spla.tuts.funcionalitats.conversa.ComposableSingletons$PantallaConversaKt.lambda$658901949.<anonymous> (PantallaConversa.kt:251)");
                    }
                    // Reuses the icon mask 12, so only the refresh vector and its label are
                    // supplied.
                    IconKt.Icon_ww6aTOc(
                            RefreshKt.getRefresh(Icons.Outlined.INSTANCE),
                            StringResources_androidKt.stringResource(R.string.timeline_refresca, composer, 0),
                            null,
                            0L,
                            composer,
                            0,
                            12);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });

    /**
     * This block also receives its caller's RowScope, which makes it a three-argument function;
     * the body does not use the scope.
     */
    private static Function3<RowScope, Composer, Integer, Unit> lambda295532499 = (Function3) ComposableLambdaKt.composableLambdaInstance(
            -295532499,
            false,
            (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C294@16145L40,294@16140L46:PantallaConversa.kt#nkuger");
                // Mask 17 is binary 10001, testing bit 0 and bit 4: changed = 16 gives 16, so the
                // text may be skipped, while 17 or 0 makes the test true and redraws it.
                if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                                -295532499,
                                changed,
                                -1,
                                "cat.spla.tuts.funcionalitats.conversa.ComposableSingletons$PantallaConversaKt.lambda$-295532499.<anonymous> (PantallaConversa.kt:294)");
                    }
                    // Same all-defaults mask as the title, so only the retry string is supplied.
                    TextKt.Text_Nvy7gAk(
                            StringResources_androidKt.stringResource(R.string.accio_reintenta, composer, 0),
                            null,
                            0L,
                            null,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            0,
                            0,
                            262142);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });
    // endregion

    // region Getters
    public final Function2<Composer, Integer, Unit> getLambda$_383940208$app() {
        // Each getter returns the same stored block on every call; a minus sign in a key shows up
        // as an underscore in the getter name, while the field name drops it.
        return lambda383940208;
    }

    public final Function2<Composer, Integer, Unit> getLambda$1223145712$app() {
        return lambda1223145712;
    }

    public final Function2<Composer, Integer, Unit> getLambda$658901949$app() {
        return lambda658901949;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_295532499$app() {
        return lambda295532499;
    }
    // endregion
}
