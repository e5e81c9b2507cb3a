package com.brirolin.ai.core.router.annotations

/**
 * Marks an activity as the target of a router url.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Destination(val url: String, val description: String = "")
