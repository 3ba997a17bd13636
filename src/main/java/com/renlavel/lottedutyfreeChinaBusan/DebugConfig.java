package com.renlavel.lottedutyfreeChinaBusan;

/**
 * A constant flag; changing it means rebuilding the code that reads it.
 */
public final class DebugConfig {

	public static final boolean enabled = false;

}
