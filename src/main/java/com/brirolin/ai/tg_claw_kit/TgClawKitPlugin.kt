/*
 * A Flutter plugin whose attach and detach callbacks are empty, so it registers no channels.
 */
package com.brirolin.ai.tg_claw_kit

import io.flutter.embedding.engine.plugins.FlutterPlugin

class TgClawKitPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
