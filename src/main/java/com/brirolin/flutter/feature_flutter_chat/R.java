package com.brirolin.flutter.feature_flutter_chat;

public final class R {
}
