package com.tg.ad.core.common.network.request

/**
 * Marks a class whose members Gson fills by name, so a shrinker must keep them.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class TGNotProguard
