package com.brirolin.ai.tg_claw_kit;

public final class R {
}
