/*
 * Contract for work done before a rewarded video; it receives a non-null Runnable to run when that
 * work finishes.
 */
package com.tg.app.helper;

import org.jetbrains.annotations.NotNull;

public interface RewardVideoAdPreparation {
    void prepare(@NotNull Runnable onCompleted);
}
