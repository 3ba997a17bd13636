/*
 * Converts between date strings, Date values and millisecond counts, mostly with the patterns
 * yyyyMMddkkmmss, yyyyMMdd and kkmmss, where kk is the 1–24 hour field. The getNow and
 * getYesterday methods format the current instant in Asia/Seoul time, while the parsers use the
 * device's default zone. getCompareDate and convertChatDate mix the two. Most methods print a
 * failure and return 0, null, false or an empty string, but isDateAfter and isTimeAfter throw.
 */
package com.drataro.sdk.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** 설명 : 날짜관련 유틸 */
public class DateUtil {
	
	public static final String DEFAULT_FORMAT 	= "yyyyMMddkkmmss";
	public static final String DATE_FORMAT 		= "yyyyMMdd";
	public static final String TIME_FORMAT 		= "kkmmss";
	
	/** 날짜 문자열 형식 변환 (from -> to) */
	@SuppressLint("SimpleDateFormat")
	public static String convertDate(String date, String from, String to) {
		SimpleDateFormat dateFrom = new SimpleDateFormat(from);
		SimpleDateFormat dateTo	= new SimpleDateFormat(to);
		String result = null ;
		try {
			result = dateTo.format(dateFrom.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** String타입 -> Date -> ms(milli second)로 변환 
	 @param dateString - Date타입으로 파싱가능한 문자열*/
	@SuppressLint("SimpleDateFormat")
	public static long changeDateToMilliSecond(String dateString) {
		long returnMs = 0;
		// Only 14-character strings are parsed. Any other input, and any string that fails to
		// parse, returns 0, so a 0 result cannot be told apart from a failure.
		if(dateString == null || dateString.trim().equals("") || dateString.length() != 14) 
			return 0;
		try {
			Date dateTime = new SimpleDateFormat( "yyyyMMddkkmmss" ).parse( dateString );
			returnMs = dateTime.getTime();
		} catch ( ParseException e ) {
			e.printStackTrace();
		}
		return returnMs;
	}

	/** Calandar -> String */
	@SuppressLint("SimpleDateFormat")
	public static String convertDate(Calendar calendar, String to) {
		String str = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(to) ;
			str = format.format(calendar.getTime()) ;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/** 날짜의 차이(end - begin), 일 단위 */
	@SuppressLint("SimpleDateFormat")
	public static long diffOfDate(String begin, String end) {
		long diff = 0;
		try {
			Date beginDate = new SimpleDateFormat("yyyyMMdd").parse(begin);
			Date endDate = new SimpleDateFormat("yyyyMMdd").parse(end);

			long beginTime = beginDate.getTime();
			long endTime = endDate.getTime();

			diff = endTime - beginTime;
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Integer division truncates, so begin and end two days apart give 172,800,000 ms and thus
		// 2; a parse failure leaves diff at 0.
		return diff / (24*60*60*1000);
	}


	@SuppressLint("SimpleDateFormat")
	public static long diffOfTime(String startTime, String endTime, String today) {
		long diff = 0;
		try {
			// Both times are placed on the day given by today, with a leading 00 hour rewritten to
			// 24 for the kk pattern. The result is end minus start in whole seconds, so 090000 to
			// 093000 gives 1800, and an end before the start gives a negative value.
			Date startDate = new SimpleDateFormat("yyyyMMddkkmmss").parse(today + getTimeChange(startTime, "00", "24"));
			Date endDate = new SimpleDateFormat("yyyyMMddkkmmss").parse(today + getTimeChange(endTime, "00", "24"));
			long sT = startDate.getTime();
			long eT = endDate.getTime();
			diff = eT - sT;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return diff / 1000;
	}

	/** 날짜(시간) 비교 */
	@SuppressLint("SimpleDateFormat")
	public static Boolean getCompareDate(String startTime, String endTime) {
		Boolean isNowTime = false;

		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_FORMAT);

		try {

			Date nowTime = formatter.parse(getNowDate());
			// Both bounds go on today's Seoul date, so startTime and endTime must be kkmmss. The
			// result is true only when now is strictly after the start and not after the end, so
			// with 090000 and 180000 it is true at 120000 and false at exactly 090000.
			Date cStartTime = formatter.parse(getNowDateMo() + startTime);
			Date cEndTime = formatter.parse(getNowDateMo() + endTime);

			Boolean isNowStart = nowTime.after(cStartTime);
			Boolean isNowEnd = nowTime.after(cEndTime);

			if(isNowStart && !isNowEnd){
				isNowTime = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isNowTime;
	}

	/** 오늘 날짜(년월일) */
	@SuppressLint("SimpleDateFormat")
	public static String getNowDateMo(){
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String nowdate = sdf.format(new Date().getTime());
		return nowdate;
	}

	/** 어제 날짜(년월일) */
	@SuppressLint("SimpleDateFormat")
	public static String getYesterdayDate(){
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String yesterday = sdf.format(new Date().getTime() + -1*(24 * 60 * 60 * 1000));
		return yesterday;
	}

	/** 현재 시간(시분초) : 시간 24를 00으로 변경 */
	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(){
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(TIME_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String nowtime = sdf.format(new Date().getTime());

		// kk writes midnight as hour 24, so 240512 comes back as 000512.
		return getTimeChange(nowtime, "24", "00");
	}

	private static String getTimeChange(String nowtime, String beforeT, String afterT){
		int index =  nowtime.indexOf(beforeT);
		// Only a match at the very start counts, so 122400 is left alone even though it contains
		// 24.
		if(index != -1 && index == 0){
			String ch = nowtime.substring(2);
			String changestr = afterT + ch;
			nowtime = changestr;
		}
		return nowtime;
	}
	
	/** 현재 날짜(년월일시분초) */
	@SuppressLint("SimpleDateFormat")
	public static String getNowDate(){
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(DEFAULT_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String nowdate = sdf.format(new Date().getTime());
	    
		return nowdate;
	}

	/** 날짜(년월일) 비교 : secondDate가 fisrtDate 이후이면 true */
	@SuppressLint("SimpleDateFormat")
	public static boolean isDateAfter(String fisrtDate, String secondDate){
		boolean isAfter = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		try {
			
			Date d1 = sdf.parse(fisrtDate);
			Date d2 = sdf2.parse(secondDate);
			//d2가 d1보다 이후이면 true
			if(d2.after(d1)){
				isAfter = true;
			}
			
		} catch (Exception e) {
			// Any failure, including a parse error, is wrapped in a checked Exception and thrown
			// through rethrow, so it reaches callers even though no throws clause is declared.
			throw rethrow(new Exception("error "+e));
		}	
		return isAfter;
	}
	
	/** 날짜(년월일시분초) 비교 : secondDate가 fisrtDate 이후이면 true */
	@SuppressLint("SimpleDateFormat")
	public static boolean isTimeAfter(String fisrtDate, String secondDate){
		boolean isAfter = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddkkmmss");
		try {
			
			Date d1 = sdf.parse(fisrtDate);
			Date d2 = sdf2.parse(secondDate);
			//d2가 d1보다 이후이면 true
			if(d2.after(d1)){
				isAfter = true;
			}
			
		} catch (Exception e) {
			throw rethrow(new Exception("error "+e));
		}	
		return isAfter;
	}
	
	/** 검사 예외를 선언 없이 그대로 던짐 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler asks for no throws
		// clause. The cast is erased, so the original Throwable is thrown unchanged.
		throw (T) thrown;
	}
	
	/** 
	 * String 형태 시간을 오늘이면 시간(aa hh:mm)으로, 아니면 yyyy년 MM월 dd일로 변환
	 * @param date yyyyMMddkkmmss 형식
	 */
	@SuppressLint("SimpleDateFormat")
	public static String convertChatDate(String date){
		String result = "";
		try{
			// Only the first 8 characters are compared with today's Seoul date. A match gives a
			// 12-hour time with an am/pm marker, and anything else gives year, month and day.
			// Input shorter than 8 characters ends in an empty string, while a null date still
			// throws.
			if(date.substring(0, 8).equals(getNowDate().substring(0, 8)))   //현재 년,월,일을 기준으로 판단
				result = convertDate(date ,"yyyyMMddkkmmss","aa hh:mm");
			else
				result = convertDate(date ,"yyyyMMddkkmmss","yyyy년 MM월 dd일");
		}catch(StringIndexOutOfBoundsException e){
		}
		return result ;
	}

	public static String getTomorrowDate(String today){
		String tomorrow = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		Date date = null;
		try {
			// An unparsable today returns an empty string; otherwise 24 hours are added and the
			// result is formatted with the same yyyyMMdd pattern.
			date = dateFormat.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
			return tomorrow;
		}

		long time = date.getTime();
		long one_day = 24 * 60 * 60 * 1000;
		time += one_day;

		Date myDate = new Date(time);
		tomorrow = dateFormat.format(myDate); //tomorrow = 내일날짜
		return tomorrow;
	}
	
}
