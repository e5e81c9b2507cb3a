/*
 * Adapts a static function of CapturedTypeApproximationKt to Kotlin's one-argument Function1
 * interface, with a shared INSTANCE.
 */
package app.kotlin.approx;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType;
import kotlin.reflect.jvm.internal.impl.types.typesApproximation.CapturedTypeApproximationKt;

// Mapper class for UnwrappedType type.
public class UnwrappedTypeMapper implements Function1 {

    /**
     * Holds no state, so one instance serves every caller.
     */
    public static final UnwrappedTypeMapper INSTANCE = new UnwrappedTypeMapper();

    // Maps the receiver.
    @Override
    public Object invoke(Object receiver) {
        // A receiver that is not an UnwrappedType fails the cast before the call.
        return CapturedTypeApproximationKt.accessor$CapturedTypeApproximationKt$lambda1((UnwrappedType) receiver);
    }
}
