/*
 * Holds a nullable open value for an invitation result, defaulting to 0.
 */
package com.tg.data.bean

data class InvitationResult(
    val open: Int? = 0
)
