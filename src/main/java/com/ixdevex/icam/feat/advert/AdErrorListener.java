/*
 * Callback for ad errors that receives a non-null type object and an error message.
 */
package com.ixdevex.icam.feat.advert;

import org.jetbrains.annotations.NotNull;

public interface AdErrorListener {

     void onAdErrorMessage(@NotNull Object type, @NotNull String errorMessage);

}
