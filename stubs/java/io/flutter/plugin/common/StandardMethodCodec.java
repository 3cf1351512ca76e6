package io.flutter.plugin.common;

/** Stand-in for the Flutter engine's StandardMethodCodec: calls stay Java objects in-process. */
public enum StandardMethodCodec {
    INSTANCE
}
