/*
 * Logger thresholds, ordered from most to least verbose; the Release threshold suppresses every
 * message.
 */
package com.kakao.log;

public enum LogLevel {
    Verbose, Debug, Info, Warn, Error, Release;
}
