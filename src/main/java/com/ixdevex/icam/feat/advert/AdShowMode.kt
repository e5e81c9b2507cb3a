/*
 * Maps integer codes to ad display modes: 1 is big, 2 is small and 0 is POSITION_ERROR.
 */
package com.ixdevex.icam.feat.advert

public enum class AdShowMode(val value: Int){
    AD_MODE_BIG(1),
    AD_MODE_SMALL(2),
    POSITION_ERROR(0);


    public companion object {
        /**
         * Scans the values in order, so an unknown code such as 3 yields null rather than
         * POSITION_ERROR.
         */
        public fun fromValue(value: Int): AdShowMode? {
            for (adShowMode in values()) {
                if (adShowMode.value == value) {
                    return adShowMode
                }
            }
            return null
        }
    }
}
