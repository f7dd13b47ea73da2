import java.util.Hashtable;

/**
 * The game's texts, read from /text.txt: UTF-8, one "key=value" line per text, with "\n" in a
 * value standing for a line break. Lines without '=' are skipped.
 */
public final class ScreenState {

	private static Hashtable texts = new Hashtable();

	public ScreenState() {
		String text;
		try {
			text = new String(GraphicsUtil.readResource("/text.txt"), "UTF-8");
		} catch (Exception e) {
			// With the file unreadable the table stays empty, and getString gives null for every
			// key.
			return;
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			// Lines ending in "\r\n" lose the '\r' too.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int equals = line.indexOf('=');
			// A line starting with '=' has an empty key and is skipped. A later line with the same
			// key replaces the earlier one.
			if (equals > 0) {
				texts.put(line.substring(0, equals), unescape(line.substring(equals + 1)));
			}
		}
	}

	private static String unescape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Only "\n" is turned into a line break. A backslash before anything else is kept as
			// it is.
			if (ch == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				sb.append('\n');
				i++;
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static String getString(String key) {
		return (String) texts.get(key);
	}
}
