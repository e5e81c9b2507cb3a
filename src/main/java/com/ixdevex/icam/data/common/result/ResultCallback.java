package com.ixdevex.icam.data.common.result;

import org.jetbrains.annotations.NotNull;

/**
 * Result is covariant, so a callback for T also takes results of any subtype.
 */
public interface ResultCallback<T> {
    /**
     * Called once the result operator is complete
     *
     * @param result The result of the operator
     */
    void onResult(@NotNull Result<? extends T> result);
}
