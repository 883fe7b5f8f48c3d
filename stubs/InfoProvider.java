/**
 * Stand-in for the SMS billing service's configuration lookup (the service is not rebuilt here).
 * It builds the record from its arguments and offers no free first message.
 */
public final class InfoProvider {
	/**
	 * a and b make the number to send to, key is the price in yuan and the message text. One
	 * message costs 2 yuan.
	 */
	public static InfoRecord fetch(String a, String b, String c, String d, String key) {
		InfoRecord record = new InfoRecord();
		record.title = a + b;
		record.hint = key;
		record.stage = 2;
		record.version = " V1.0 ";
		record.name = c;
		record.author = d;
		return record;
	}
}
