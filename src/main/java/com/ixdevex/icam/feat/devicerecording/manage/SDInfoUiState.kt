/*
 * Closed set of SD card states; only Succeed carries data, the total and free space.
 */
package com.ixdevex.icam.feat.devicerecording.manage

sealed class SDInfoUiState{
    /**
     * Both sizes default to 0 when omitted.
     */
    class Succeed(val total:Float = 0F,val free:Float = 0F):SDInfoUiState()
    object Failure:SDInfoUiState()
    object NoCard:SDInfoUiState()
    object Formating:SDInfoUiState()
    object ERROR:SDInfoUiState()
}
