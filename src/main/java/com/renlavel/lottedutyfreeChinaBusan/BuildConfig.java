package com.renlavel.lottedutyfreeChinaBusan;

/**
 * Whether this is a debug build. A constant flag; changing it means rebuilding the code that reads
 * it.
 */
public final class BuildConfig {

	public static final boolean DEBUG = false;

}
