/*
 * Static helpers shared by the server: turning numbered emoticon image tags back into bracketed
 * names, lenient parsing of strings to numbers and dotted version strings, empty checks, charset
 * and date conversions, and trimming of lists and JDBC batch results. The methods keep no state,
 * and the version comparison relies on the empty checks and on a lenient integer parse.
 */
package net.quatenex.weixinserver.util;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.SocketAddress;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.keel.util.Validators;

import org.apache.mina.core.session.IoSession;

public class CommonUtils {
	/**
	 * Empty entry point; it does nothing when run.
	 */
	public static void main(String[] args) {
	}

	/**
	 * Matches only a tag written with single quotes; group 1 captures the digits, and because of
	 * the star it may also be empty.
	 */
	public static final String BQ_REGEX = "<img src='(\\d*)'>";
	/**
	 * The array index is the emoticon code, so an image tag carrying code 2 becomes "[流汗]".
	 */
	private static final String[] imageNames = { "[呲牙]", "[调皮]", "[流汗]",
			"[偷笑]", "[再见]", "[大哭]", "[嘘]", "[酷]", "[抓狂]", "[委屈]", "[得意]",
			"[吐]", "[微笑]", "[猪]", "[玫瑰]", "[便便]", "[炸弹]", "[菜刀]", "[爱心]",
			"[强]", "[弱]", "[握手]", "[胜利]", "[抱拳]", "[凋谢]", "[瓢虫]", "[勾引]",
			"[OK]", "[爱你]", "[咖啡]", "[开心]", "[高兴]", "[嘻嘻]", "[大笑]",
			"[笑cry]", "[小样]", "[唔]", "[忧伤]", "[爽]", "[神气]", "[嫌弃]",
			"[哭]", "[惊]", "[花痴]", "[飞吻]", "[呆]", "[呆住]", "[吓傻了]",
			"[恐怖]", "[不要]", "[困了]", "[口罩]", "[生气]", "[恶魔]", "[腹黑笑]",
			"[双眼]", "[睡觉]", "[家]", "[跳舞]", "[猪头]", "[狗]", "[食指]",
			"[耶]", "[成交]", "[揍你]", "[棒]", "[肌肉]", "[挥手]", "[击掌]",
			"[保佑]", "[下午茶]", "[冰淇淋]", "[西瓜]", "[吃面]", "[蛋糕]",
			"[玉米]", "[鸡腿]", "[吃药]", "[足球]", "[篮球]", "[骑车]", "[飞机]",
			"[红心]", "[心形礼]", "[礼物]", "[圣诞树]", "[庆祝]", "[圣诞老人]",
			"[blingbling]", "[花瓣]", "[绿叶]", "[雪花]", "[一百分]", "[粑粑]",
			"[撇嘴]", "[色]", "[发呆]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]",
			"[尴尬]", "[发怒]", "[惊讶]", "[难过]", "[冷汗]", "[愉快]", "[白眼]",
			"[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[憨笑]", "[悠闲]", "[奋斗]",
			"[咒骂]", "[疑问]", "[晕]", "[疯了]", "[衰]", "[骷髅]", "[敲打]",
			"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]",
			"[右哼哼]", "[哈欠]", "[鄙视]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]",
			"[可怜]", "[西瓜]", "[啤酒]", "[灌篮]", "[乒乓]", "[饭]", "[嘴唇]",
			"[心碎]", "[蛋糕]", "[闪电]", "[刀]", "[踢足球]", "[月亮]", "[太阳]",
			"[礼品]", "[拥抱]", "[拳头]", "[差劲]", "[NO]" };

	public static String ImageCodeFilter(String contents, int imageOverCode) {
		if (!isEmpty(contents)) {
			Pattern patternBQ = Pattern.compile(BQ_REGEX);
			Matcher matcherBQ = patternBQ.matcher(contents);
			// The matcher stays bound to the original string, so reassigning contents below does
			// not shift the positions it scans.
			while (matcherBQ.find()) {
				String imageCode = matcherBQ.group(1);
				// The regex allows an empty group or one too long for an int; such a tag is left as it is.
				int code;
				try {
					code = Integer.parseInt(imageCode);
				} catch (NumberFormatException e) {
					continue;
				}
				// Codes below imageOverCode, or beyond the last name, leave the tag unchanged.
				if (code < imageNames.length && code >= imageOverCode) {
					// The matched tag contains no regex metacharacters, so it matches literally,
					// and every copy of the same tag is replaced at once.
					contents = contents.replaceAll(matcherBQ.group(),
							imageNames[code]);
				}
			}
		}
		return contents;
	}

	/**
	 * Returns descriptive placeholder text instead of null, which keeps log lines readable.
	 */
	public static String getIPAddress(IoSession session) {
		String ip = "session is null";
		if (session != null) {
			SocketAddress address = session.getRemoteAddress();
			if (address == null) {
				ip = "socketAddress is null";
			} else {
				ip = address.toString();
			}
		}
		return ip;
	}

	/**
	 * Compare version v1 with v2.
	 *
	 * @param v1
	 * @param v2
	 * @return boolean : true if v1 > v2, otherwise false
	 */
	public static boolean compareVersion(String v1, String v2) {
		// An empty v1 is never greater, even when v2 is also empty.
		if (isEmpty(v1))
			return false;
		if (isEmpty(v2))
			return true;

		String[] arrayIntV1 = v1.split("\\.");
		String[] arrayIntV2 = v2.split("\\.");
		// Splitting "." yields a zero-length array, so a version made only of dots is treated as
		// empty.
		if (isEmpty(arrayIntV1))
			return false;
		if (isEmpty(arrayIntV2))
			return true;

		int length = arrayIntV1.length > arrayIntV2.length ? arrayIntV2.length
				: arrayIntV1.length;

		for (int i = 0; i < length; i++) {
			// Parts compare numerically, so "1.10" against "1.9" gives 10 - 9 > 0 and returns
			// true.
			int rlt = compareStringInt(arrayIntV1[i], arrayIntV2[i]);
			if (rlt == 0)
				continue;

			return rlt > 0;
		}

		// With all shared parts equal, the longer version wins: "1.2.1" beats "1.2", while two
		// versions of equal length return false.
		return arrayIntV1.length > arrayIntV2.length;
	}

	/**
	 * A part that is not a number prints its stack trace and counts as 0, so "1.x" compares equal
	 * to "1.0".
	 */
	private static int compareStringInt(String int1, String int2) {
		int a = 0;
		int b = 0;
		try {
			a = Integer.parseInt(int1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			b = Integer.parseInt(int2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return a - b;
	}

	public static boolean isEmpty(Object[] args) {
		// An array holding a single null element also counts as empty.
		return args == null || args.length == 0
				|| (args.length == 1 && args[0] == null);
	}

	public static boolean isEmpty(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static <T> boolean isEmpty(Collection<T> collection) {
		return collection == null || collection.isEmpty();
	}

	public static byte[] getBytes(String str, String charsetName) {
		byte[] result = StringUtils.getBytes(str, charsetName);
		if (result == null) {// 这个为null，在很多地方都会出问题，直接改为空数组
			result = new byte[0];
		}
		return result;
	}

	public static String newString(byte[] bytes, String charsetName) {
		return StringUtils.newString(bytes, charsetName);
	}

	/**
	 * 创建唯一Id
	 */
	public static String createId() {
		return UUIDUtils.createId();
	}

	/**
	 * 获取指定时间点的前/后的时间
	 *
	 * @param date
	 *            日期时间
	 * @param secondsAmount
	 *            秒数
	 * @return 指定时间点的前（secondsAmount为负数）/后（secondsAmount为正数）的时间
	 */
	public static Date addSeconds(Date date, int secondsAmount) {
		Date date1;
		if (date == null) {
			date1 = null;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.SECOND, secondsAmount);

			date1 = calendar.getTime();
		}

		return date1;
	}

	public static String getIndexName() {
		String[] s1 = date2String(new Date(), "yyyyMMdd,HH").split(",");
		return s1[0] + "/" + s1[1] + "/";
	}

	/**
	 * 将时间转换为字符串
	 *
	 * @param date
	 *            待转换时间
	 * @param pattern
	 *            转换格式
	 * @return 转换后的结果
	 */
	public static String date2String(Date date, String pattern) {
		// A fresh SimpleDateFormat per call avoids sharing that class's mutable state between
		// threads.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both
	 * cases return 0.
	 */
	public static int String2Integer(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException e) {

		}
		return i;
	}
	public static long String2Long(String str) {
		long i = 0;
		try {
			i = Long.parseLong(str);
		} catch (NumberFormatException e) {

		}
		return i;
	}

	/**
	 * 返回批量执行结果为SUCCESS_NO_INFO的记录
	 *
	 * @param lists
	 * @param results
	 */
	public static <T> List<T> clearSuccessData(List<T> lists, int[] results) {
		// Keeps the elements whose batch result is SUCCESS_NO_INFO. For example, results {1, -2,
		// -2} with lists [a, b, c] give [b, c]. Indexes beyond the list's size are skipped, and a
		// null results array gives an immutable empty list.
		List<T> rst = new ArrayList<T>();
		if (results == null) {
			rst = Collections.emptyList();
		} else {
			for (int i = 0; i < results.length; i++) {
				if (results[i] == Statement.SUCCESS_NO_INFO
						&& lists.size() > i) {
					rst.add(lists.get(i));
				}
			}
		}
		return rst;
	}
	/**
	 * 限制集合的长度为limitSize
	 *
	 * @param list
	 * @param limitSize
	 * @return
	 */
	public static <T> List<T> limitListSize(List<T> list, int limitSize) {
		List<T> list1;
		if (Validators.isEmpty(list) || limitSize <= 0) {
			list1 = Collections.emptyList();
		}else {
			int sub = limitSize;
			if (list.size() < limitSize) {
				sub = list.size();
			}
			// subList returns a view backed by the input list, not a copy. A list of 5 elements
			// with a limit of 3 yields its first 3.
			list1 = list.subList(0, sub);
		}

		return list1;
	}
}
