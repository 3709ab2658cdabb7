/*
 * Static helpers used across the client: de-duplicating and filtering string and float lists,
 * stripping punctuation, padding strings, converting between bytes and hex text, reading byte
 * payloads from Handler messages, building clock and date strings, shifting dates by days, parsing
 * date text and comparing dotted version numbers. Every method is static and keeps no state of its
 * own, so calls can come in any order. Each date string is assembled from Calendar or Time fields
 * through GetFormater, which keeps months, days, hours, minutes and seconds two characters wide.
 */
package lvz.cwisclient.funcglobals;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StaticUtils {

	/**
	 * 方法：得到程序包名
	 */
	public static String getPackageName(Context mContext) {
		return mContext.getPackageName();
	}

	/**
	 * 去掉ArrayList<String>数组列表中的重复项 名称使用Remove方法，但返回值是原来数据的副本
	 */
	public static ArrayList<String> RemoveDuplicate(ArrayList<String> listString) {
		// Builds a new list and leaves the input untouched; each element is added only if no equal
		// element was added before, so the first occurrences keep their order, e.g. ["b","a","b"]
		// gives ["b","a"].
		ArrayList<String> list = new ArrayList<String>();
		int i, j;

		for (i = 0; i < listString.size(); i++) {
			for (j = 0; j < list.size(); j++)
				if (listString.get(i).equals(list.get(j)))
					break;
			// The inner loop runs to the end only when no match was found, so j equal to the list
			// size means the element is new.
			if (j >= list.size())
				list.add(listString.get(i));
		}
		return list;
	}

	/**
	 * 去掉String[]数组中的重复项 名称使用Remove方法，但返回值是原来数据的排序后的副本
	 */
	public static String[] RemoveDuplicate(String[] array) {
		ArrayList<String> list = new ArrayList<String>();
		String[] tmps;
		int i, j;

		for (i = 0; i < array.length; i++) {
			for (j = 0; j < list.size(); j++)
				if (array[i].equals(list.get(j)))
					break;
			if (j >= list.size())
				list.add(array[i]);
		}
		tmps = new String[list.size()];
		list.toArray(tmps);
		// The array version also sorts its result, so ["b","a","b"] gives ["a","b"], unlike the
		// list version above.
		Arrays.sort(tmps);
		return tmps;
	}

	/**
	 * 获取String[]数组中的所有重复项 名称使用获取重复项方法
	 */
	public static String[] GetDuplicate(String[] array) {
		ArrayList<String> list = new ArrayList<String>();
		String[] tmps;
		int i, j;

		for (i = 0; i < array.length; i++) {
			// 与前面的元素比较，出现过即为重复项
			for (j = 0; j < i; j++)
				if (array[i].equals(array[j])) {
					// Each element equal to some earlier one is added once, so a value occurring
					// three times appears twice: ["a","b","a","a"] gives ["a","a"].
					list.add(array[i]);
					break;
				}
		}
		tmps = new String[list.size()];
		list.toArray(tmps);
		Arrays.sort(tmps);
		return tmps;
	}

	/**
	 * 去除ArrayList<Float>列表中的0值。
	 */
	public static void RemoveZeroInList(ArrayList<Float> listvalues) {
		int i = 0;
		// The index moves forward only when nothing was removed, because a removal shifts the next
		// element into slot i.
		while (i < listvalues.size())
			if (listvalues.get(i) == 0)
				listvalues.remove(i);
			else
				++i;
	}

	/**
	 * 去除一组ArrayList<Float>列表中的公共0值。
	 */
	public static void RemoveZeroInLists(
			ArrayList<ArrayList<Float>> alllistvalues) {
		int j = 0, i;
		// The outer list must be non-empty, and every inner list must be at least as long as the
		// first, because column j is read from each one.
		while (j < alllistvalues.get(0).size()) {
			for (i = 0; i < alllistvalues.size(); ++i)
				if (alllistvalues.get(i).get(j) != 0)
					break;
			// A column is removed from every list only when all lists hold 0 there, e.g.
			// [[0,1,0],[0,2,3]] becomes [[1,0],[2,3]]; j stays put after a removal because the
			// next column shifts into it.
			if (i == alllistvalues.size()) {
				for (i = 0; i < alllistvalues.size(); ++i)
					alllistvalues.get(i).remove(j);
			} else
				j++;
		}
	}

	/**
	 * 过滤掉特殊字符
	 */
	public static String FilterSpecChar(String str) {
		String charsString = "%*'\"!@#$^&()_+=<>,?/:;|\\";
		// Each listed character becomes '~' and then every '~' is removed, so a '~' already in the
		// input disappears as well: "a_b~c" gives "abc".
		for (int i = 0; i < charsString.length(); i++)
			str = str.replace(charsString.charAt(i), '~');

		return str.replace("~", "");
	}

	/**
	 * 提取Handler的Message消息的通用方法 返回消息中字节型的内容
	 */
	public static byte[] GethandleMessageContentBytes(Message msg, int msg_what,
			String msg_key) {
		byte[] bytes = null;
		Bundle b;

		// Returns null when the message's what does not match, leaving the caller to tell a wrong
		// message from a missing payload.
		if (msg.what == msg_what) {
			b = msg.getData();
			bytes = (byte[]) b.getSerializable(msg_key);
		}
		return bytes;
	}

	/**
	 * 右靠齐 c 是填充字符 size数组尺寸 str是要填充的字符串
	 */
	public static String flushRight(char c, long size, String str) {
		String temp = "";

		// Pads on the left up to size; a string already longer than size comes back unchanged,
		// e.g. '0', 3, "7" gives "007".
		if (str.length() <= size)
			for (int i = 0; i < size - str.length(); i++)
				temp += c;
		return temp + str;
	}

	/**
	 * 左靠齐 c 是填充字符 size数组尺寸 str是要填充的字符串
	 */
	public static String flushLeft(char c, long size, String str) {
		String temp = "";

		// The guard compares the encoded byte length while padding counts characters, so a string
		// with multi-byte characters can come back unpadded even though it has fewer than size
		// characters.
		if (str.getBytes().length <= size)
			for (int i = 0; i < size - str.length(); i++)
				temp += c;
		return str + temp;
	}

	/**
	 * 字节数组转换为16进制字符串
	 */
	public static String byte2hex(byte[] b) {
		int n;
		StringBuffer sb = new StringBuffer();

		for (n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension, so -1 becomes "ff" rather than "ffffffff",
			// and single digits get a leading 0, e.g. 10 becomes "0a".
			String stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				sb.append("0" + stmp);
			else
				sb.append(stmp);
		}
		return sb.toString();
	}

	/**
	 * 16进制字符串转换为字节数组
	 */
	public static byte[] hex2byte(String hex2str) {
		String s;
		int len;
		byte[] b;

		if ((hex2str == null))
			b = null;
		else {
			s = hex2str.trim();
			len = s.length();
			// Null, blank, odd-length or unparseable input yields null rather than a partial
			// array.
			if (len == 0 || len % 2 == 1)
				b = null;
			else {
				b = new byte[len / 2];
				try {
					for (int i = 0; i < s.length(); i += 2) {
						// The "0X" prefix makes Integer.decode read each pair as hex, so "0aff"
						// gives {10, -1} after the cast to byte.
						b[i / 2] = (byte) Integer.decode(
								"0X" + s.substring(i, i + 2)).intValue();
					}
				} catch (Exception e) {
					b = null;
				}
			}
		}
		return b;
	}

	/**
	 * 根据给定格式的字符串转换Date对象，解析失败返回null
	 */
	public static Date getDateByFormat(String strDate, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			// Any parse error is swallowed and null is returned; an invalid pattern throws from
			// the SimpleDateFormat constructor, which sits outside the try.
			date = sdf.parse(strDate);
		} catch (Exception ex) {
		}
		return date;
	}

	/**
	 * 获得当前东8区的时间（毫秒）
	 */
	public static long GetCurDateMilliSeconds() {
		Date dt = GregorianCalendar.getInstance().getTime();
		// Date.getTime is UTC epoch milliseconds, and adding 28,800,000 ms (8 h) encodes UTC+8
		// wall-clock time whatever zone the device is in.
		return dt.getTime() + 8 * 3600 * 1000;
	}

	/**
	 * 获得当前东8区的时间（秒）
	 */
	public static long GetCurDateSeconds() {
		return GetCurDateMilliSeconds() / 1000;
	}

	/**
	 * 获取当前系统时间
	 */
	public static Date getSystemDataDate() {
		Calendar cal = null;
		Date d = null;
		cal = Calendar.getInstance();
		d = cal.getTime();
		return d;
	}

	/**
	 * 得到两位长度的字符串
	 */
	public static String GetFormater(int nydhm) {
		// Values below 10, negatives included, get a leading "0": 7 gives "07", 12 gives "12".
		return nydhm < 10 ? ("0" + nydhm) : ("" + nydhm);
	}

	/**
	 * 得到当前时间
	 */
	private static String GetCurTime() {
		Time curTime = new Time();
		curTime.setToNow();
		// Time.setToNow fills the fields in the device time zone, and the result is HH:mm:ss.
		String curTimeString = GetFormater(curTime.hour) + ":"
				+ GetFormater(curTime.minute) + ":"
				+ GetFormater(curTime.second);
		return curTimeString;
	}

	/**
	 * 得到当前日期
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String GetCurDateString() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1.
		String curdateString = c.get(Calendar.YEAR) + "-"
				+ GetFormater(c.get(Calendar.MONTH) + 1) + "-"
				+ GetFormater(c.get(Calendar.DAY_OF_MONTH));
		return curdateString;
	}

	/**
	 * 得到当前日期时间
	 * 
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String GetCurDateTimeString() {
		Calendar c = Calendar.getInstance();
		String curdatetimeString = c.get(Calendar.YEAR) + "-"
				+ GetFormater(c.get(Calendar.MONTH) + 1) + "-"
				+ GetFormater(c.get(Calendar.DAY_OF_MONTH)) + " "
				+ GetFormater(c.get(Calendar.HOUR_OF_DAY)) + ":"
				+ GetFormater(c.get(Calendar.MINUTE)) + ":"
				+ GetFormater(c.get(Calendar.SECOND));
		return curdatetimeString;
	}

	/**
	 * 获取当前年（月日时分秒）
	 * 
	 * @param ymdIndex
	 *            =1 年； =2 月 ；=3 日；=4 时；=5 分；=6 秒；其他返回0
	 */
	public static int GetCurentYorMorD(int ymdIndex) {
		int ymdvalue = 0;
		Time curTime = new Time();
		curTime.setToNow();
		switch (ymdIndex) {
		case 1:
			ymdvalue = curTime.year;
			break;
		case 2:
			// Time.month is zero-based like Calendar's, so it gets the same +1; an index outside
			// 1..6 leaves 0.
			ymdvalue = curTime.month + 1;
			break;
		case 3:
			ymdvalue = curTime.monthDay;
			break;
		case 4:
			ymdvalue = curTime.hour;
			break;
		case 5:
			ymdvalue = curTime.minute;
			break;
		case 6:
			ymdvalue = curTime.second;
			break;
		}
		return ymdvalue;
	}

	/**
	 * 当前日期作新的日期推进adddays天
	 */
	public static Date CurDateAddDay(int adddays) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so adding 1 on a month's last day lands
		// on the next month's first day.
		cal.add(Calendar.DAY_OF_MONTH, adddays);

		return cal.getTime();
	}

	/**
	 * 当前日期作新的日期推进adddays天，返回字符串
	 */
	public static String CurDateAddDayToString(int adddays) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, adddays);

		String curdateString = cal.get(Calendar.YEAR) + "-"
				+ GetFormater(cal.get(Calendar.MONTH) + 1) + "-"
				+ GetFormater(cal.get(Calendar.DAY_OF_MONTH));
		return curdateString;
	}

	/**
	 * 获取系统当前时间
	 */
	public static String CurSystime() {
		Calendar cal = Calendar.getInstance();
		String curdateString = cal.get(Calendar.YEAR) + "-"
				+ GetFormater(cal.get(Calendar.MONTH) + 1) + "-"
				+ GetFormater(cal.get(Calendar.DAY_OF_MONTH)) + " "
				+ GetFormater(cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ GetFormater(cal.get(Calendar.MINUTE)) + ":"
				+ GetFormater(cal.get(Calendar.SECOND));
		return curdateString;
	}

	/**
	 * 给出的某一日期推进adddays天
	 */
	public static Date DateAddDay(Date date, int adddays) {
		Calendar cal = Calendar.getInstance();
		// Only the date fields are set from the argument, so the hour, minute and second of the
		// result come from the current clock; getYear counts from 1900.
		cal.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		cal.add(Calendar.DAY_OF_MONTH, adddays);

		return cal.getTime();
	}

	/**
	 * 给出的某一日期推进adddays天
	 */
	public static Date TimeAddDay(Time time, int adddays) {
		Calendar cal = Calendar.getInstance();
		// Time.month is zero-based exactly as Calendar expects, so it is passed through unchanged.
		cal.set(time.year, time.month, time.monthDay);
		cal.add(Calendar.DAY_OF_MONTH, adddays);

		return cal.getTime();
	}

	/**
	 * 按指定类型格式化日期，类型不符时返回null
	 * 
	 * @param type
	 *            有"SHORT"、"MEDIUM"、"FULL"
	 */
	public static String dateToString(Date date, String type) {
		String str = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The output follows the default locale's date style; any other type string returns null.
		if (type.equals("SHORT")) {
			str = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
		} else if (type.equals("MEDIUM")) {
			str = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
		} else if (type.equals("FULL")) {
			str = DateFormat.getDateInstance(DateFormat.FULL).format(date);
		}
		return str;
	}

	/**
	 * 字符串转换为Date对象
	 */
	public static Date stringToDate(String str) {
		java.sql.Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d = new java.sql.Date(sdf.parse(str).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			// The fallback accepts date-only text such as "2000-01-05" and throws
			// IllegalArgumentException when that fails too.
			d = java.sql.Date.valueOf(str);
		}
		return d;
	}

	/**
	 * 比较版本号：按"."分段，数字段按数值比较，缺少的段按0计；大于0表示v1较新
	 */
	public static int CompareVersion(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			// Numeric segments are compared as BigInteger, so long segments cannot overflow and
			// "1.10" beats "1.9"; other segments compare case-insensitively as text, and a missing
			// segment counts as "0", so "1.0" equals "1".
			int c = x.matches("\\d+") && y.matches("\\d+") ? new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y)) : x.compareToIgnoreCase(y);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * 通过日期获取周内的天数
	 * 
	 * @param pTime
	 *            要计算的日期
	 * @return 1-周日，2-周一，7-周六
	 */
	public static int GetWeekNum(String pTime) {
		int Week = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// After a parse failure the calendar still holds the current time, so today's weekday is
		// returned.
		Week = c.get(Calendar.DAY_OF_WEEK);
		return Week;
	}
}
