/*
 * Adapts a static function of CapturedTypeApproximationKt to Kotlin's one-argument Function1
 * interface, with one shared INSTANCE for reuse.
 */
package app.kotlin.approx;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions;
import kotlin.reflect.jvm.internal.impl.types.typesApproximation.CapturedTypeApproximationKt;

// Mapper class for DescriptorRendererOptions.
public class DescriptorOptionsMapper implements Function1 {

    /**
     * Holds no state, so one instance serves every caller.
     */
    public static final DescriptorOptionsMapper INSTANCE = new DescriptorOptionsMapper();

    // Maps the receiver.
    @Override
    public Object invoke(Object receiver) {
        // A receiver that is not a DescriptorRendererOptions fails the cast before the call.
        return CapturedTypeApproximationKt.accessor$CapturedTypeApproximationKt$lambda0((DescriptorRendererOptions) receiver);
    }
}
