package com.ileja.base.logger;

/** Replacement for the outside logging library's LogLevel: the builds a message is meant for. */
public enum LogLevel {
    DEBUG,
    RELEASE
}
