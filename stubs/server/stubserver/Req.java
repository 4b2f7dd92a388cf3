package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: the parameters of one request. The app appends
 * values unencoded, so a value may hold raw '&', '=' or '?': the query is cut positionally at
 * each next expected "&key=" (the last value at "&codeKey="), then percent-decoded as UTF-8.
 * The ops that carry a password are POSTed instead, their fields in a form body.
 */
final class Req {
	final Map<String, String> params;
	/** How many parameters the matched form has (tells overloads of one op apart). */
	final int form;

	Req(Map<String, String> params, int form) {
		this.params = params;
		this.form = form;
	}

	/** The value, "" when absent or the text "null" (a Java null appended by the app). */
	String get(String k) {
		String v = params.get(k);
		return v == null || v.equals("null") ? "" : v;
	}

	int getInt(String k) {
		try {
			return Integer.parseInt(get(k).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	long cents(String k) {
		return State.cents(get(k));
	}

	/**
	 * keys: the parameter names in the app's order; a name ending in '+' is one the app passes
	 * through URLEncoder, so '+' means a space in it. Returns null when a key is missing.
	 */
	static Map<String, String> parse(String q, String[] keys) {
		q = "&" + q;
		int[] at = new int[keys.length];
		int from = 0;
		for (int i = 0; i < keys.length; i++) {
			at[i] = q.indexOf("&" + bare(keys[i]) + "=", from);
			if (at[i] < 0)
				return null;
			from = at[i] + bare(keys[i]).length() + 2;
		}
		int end = q.lastIndexOf("&codeKey=");
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < keys.length; i++) {
			int start = at[i] + bare(keys[i]).length() + 2;
			int stop = i + 1 < keys.length ? at[i + 1] : end >= start ? end : q.length();
			m.put(bare(keys[i]), decode(q.substring(start, stop), keys[i].endsWith("+")));
		}
		return m;
	}

	/** As parse(q, keys), with the keys that posted (a POST's form fields) holds taken from it. */
	static Map<String, String> parse(String q, String[] keys, Map<String, String> posted) {
		Map<String, String> m = parse(q, java.util.Arrays.stream(keys).filter(k -> !posted.containsKey(bare(k))).toArray(String[]::new));
		if (m != null)
			for (String k : keys)
				if (posted.containsKey(bare(k)))
					m.put(bare(k), posted.get(bare(k)));
		return m;
	}

	static String bare(String key) {
		return key.endsWith("+") ? key.substring(0, key.length() - 1) : key;
	}

	static String decode(String v, boolean plusIsSpace) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '%' && i + 2 < v.length() && isHex(v.charAt(i + 1)) && isHex(v.charAt(i + 2))) {
				b.write(Integer.parseInt(v.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				b.write(' ');
			} else if (c < 256) {
				b.write(c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
