/*
 * Writes messages to android.util.Log, each prefixed with the caller's file name and line number
 * taken from the current thread's stack trace. It also builds byte arrays and formats strings with
 * a per-thread formatter. One-argument log methods use the shared TAG and two-argument ones use
 * the tag given. Both reach printLog, which drops everything while isPrintLog is false and
 * otherwise filters by DEBUG_LEVEL.
 */
package com.drataro.sdk.common.util;

import android.util.Log;

import java.util.Formatter;

public class CLog {
	public static final byte[] LOG_SPLIT_ITEM = new byte[] {0x2c};
	public static final byte[] LOG_SPLIT_LINE = new byte[] {0x0D};
	
	public static final int DEBUG_LEVEL = 0;
	private static final int LOG_D				= 0;
	private static final int LOG_I				= 1;
	private static final int LOG_W				= 2;
	private static final int LOG_E				= 3;
	
	public static boolean isPrintLog = true;
	
	private static String TAG = "PMS";

	private static final ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
		@Override
		protected ReusableFormatter initialValue() {
			return new ReusableFormatter();
		}
	};
	
	/**
	 * Each thread gets its own instance through the ThreadLocal above, and the builder is emptied
	 * after every call, so format("%d-%s", 3, "a") returns "3-a" and leaves the builder at length
	 * 0 for the next message.
	 */
	private static class ReusableFormatter {
		private Formatter formatter;
        private StringBuilder builder;
        
        public ReusableFormatter() {
            builder = new StringBuilder();
            formatter = new Formatter(builder);
        }

        public String format(String format, Object... args) {
            formatter.format(format, args);
            String s = builder.toString();
            builder.setLength(0);
            return s;
        }

	}

    public static byte[] writeByteOne(int data)
    {  
    	return new byte[] {(byte) ((data ) & 0xFF)};
    }  
    
    public static byte[] writeByteInt(int data)
    {  
    	// Most significant byte first, so 258 gives {0x00, 0x00, 0x01, 0x02}.
    	return new byte[] {(byte) ((data >> 24) & 0xFF), (byte) ((data >> 16) & 0xFF), (byte) ((data >> 8) & 0xFF), (byte) ((data) & 0xFF)};
    }  
    
    public static byte[] addBytes(byte[] data1, byte[] data2) {
    	// A null array counts as empty, so addBytes(null, null) returns a zero-length array
    	// instead of throwing; otherwise data1 is followed by data2 in a new array.
    	int data1Len = (data1!=null?data1.length:0);
    	int data2Len = (data2!=null?data2.length:0);
    	
		byte[] data3 = new byte[data1Len+data2Len];
		
		if(data1!=null) System.arraycopy(data1, 0, data3, 0, data1Len);
		if(data2!=null) System.arraycopy(data2, 0, data3, data1Len, data2Len);
		
		return data3;
	}
    
	public static final void i(String msg) {
		// Depth 4 is tied to the chain of this method, getFileLine and getFileName, and
		// getFileLine adds one more. Each extra call layer in between shifts the frame by one, so
		// wrapping these methods in another helper would report the helper's line.
		printLog(LOG_I, getFileLine(4) + "> " + msg);
	}
	public static final void d(String msg) {
		printLog(LOG_D, getFileLine(4) + "> " + msg);
	}
	public static final void w(String msg) {
		printLog(LOG_W, getFileLine(4) + "> " + msg);
	}
	public static final void e(String msg) {
		printLog(LOG_E, getFileLine(4) + "> " + msg);
	}
	
	public static final void i(String tag, String msg) {
		printLog(tag, LOG_I, getFileLine(4) + "> " + msg);
	}
	public static final void d(String tag, String msg) {
		printLog(tag, LOG_D, getFileLine(4) + "> " + msg);
	}
	public static final void w(String tag, String msg) {
		printLog(tag, LOG_W, getFileLine(4) + "> " + msg);
	}
	public static final void e(String tag, String msg) {
		printLog(tag, LOG_E, getFileLine(4) + "> " + msg);
	}
	
	public static final void logE(Throwable th) {
		printLog(LOG_E, getFileLine(4) + "> " + th.toString());
	}
	
	public static String format(String format, Object... args) {
        return thread_local_formatter.get().format(format, args);
    }
	
	protected static String getFullMsg(String msg) {
		String tmpMsg = (msg==null)?"":msg;

		// Frame 4 is read without a bounds check, and the class name keeps only what follows the
		// last dot, so com.x.Foo becomes Foo.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		
		String clsName = ste.getClassName();
		clsName = clsName.substring(clsName.lastIndexOf(".")+1);
		String methdName = ste.getMethodName();
		
		return clsName+"."+methdName+": "+tmpMsg;
	}

    // gets the file name from the element on the stack trace
	private static final String getFileName(int level) {
		String file = "FFF";
		try {
	        StackTraceElement[] ema  = Thread.currentThread().getStackTrace();
	        // The placeholder survives only if this throws, for example when level is past the end
	        // of the stack.
	        file = ema[level].getFileName();
		}catch(Throwable e) {}
		return file;
	}
	
    // gets the line number from the element on the stack trace
	private static final String getLineNumber(int level) {
		String lineNumber = "LLL";
		try {
	        StackTraceElement[] ema = Thread.currentThread().getStackTrace();
	        lineNumber          = String.valueOf(ema[level].getLineNumber());
		}catch(Throwable e) {}
		return lineNumber;
	}
	
    // gets the file name and line number from the element on the stack trace
	private static final String getFileLine(int level) {
		// add 1 to get the caller in the log statement
		return getFileName(level+1) + ":" + getLineNumber(level+1);
	}

	public static void setDebugMode(boolean isDebug){
		isPrintLog = isDebug;
	}
	
	public static void setTagName(String tagName){
		TAG = tagName;
	}
	
	private static void printLog(int level, String msg) {
		if(!isPrintLog){
			return;
		}
		// The cases have no break, so control falls from the DEBUG_LEVEL case through each higher
		// case and logs only where level matches. A level below DEBUG_LEVEL is dropped, and any
		// other level is logged once.
		switch (DEBUG_LEVEL) {
		case LOG_D:
			if(level == LOG_D){
				Log.d(TAG, msg);
			}
		case LOG_I:
			if(level == LOG_I){
				Log.i(TAG, msg);
			}
		case LOG_W:
			if(level == LOG_W){
				Log.w(TAG, msg);
			}
		case LOG_E:
			if(level == LOG_E){
				Log.e(TAG, msg);
			}
		}
	}
	
	/**
	 * Filters the same way as the other printLog, but uses the tag passed in rather than the
	 * shared TAG.
	 */
	private static void printLog(String tag, int level, String msg) {
		if(!isPrintLog){
			return;
		}
		switch (DEBUG_LEVEL) {
		case LOG_D:
			if(level == LOG_D){
				Log.d(tag, msg);
			}
		case LOG_I:
			if(level == LOG_I){
				Log.i(tag, msg);
			}
		case LOG_W:
			if(level == LOG_W){
				Log.w(tag, msg);
			}
		case LOG_E:
			if(level == LOG_E){
				Log.e(tag, msg);
			}
		}
	}
}
