package com.drataro.sdk;

/**
 * Constants shared by the SDK classes that implement this interface.
 */
public interface IPMSConsts {
	/** Pref key of the queued read reports (a JSON array of message ids) that DeviceCert sends. */
	String PREF_KEY_READ = "read_list";
	/** Pref key of the queued click reports that DeviceCert sends. */
	String PREF_KEY_CLICK = "click_list";
}
