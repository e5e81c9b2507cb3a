package com.brirolin.flutter;

public final class R {
}
