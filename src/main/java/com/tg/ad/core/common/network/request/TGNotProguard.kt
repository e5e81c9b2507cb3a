package com.tg.ad.core.common.network.request

/**
 * Marks a class whose members are read by name (Gson), so a shrinker must keep them.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class TGNotProguard
