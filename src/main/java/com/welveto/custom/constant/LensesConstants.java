package com.welveto.custom.constant;

/**
 * Lens numbers of two-lens devices: player 0 is the far (wide) lens, player 1 the near one.
 */
public class LensesConstants {
    public static final int LENSES_FAR = 0;
    public static final int LENSES_NEAR = 1;

    public static boolean isNear(int currentPlayer) {
        return currentPlayer == LENSES_NEAR;
    }
}
