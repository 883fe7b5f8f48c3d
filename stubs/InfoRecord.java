/**
 * Stand-in for the SMS billing service's configuration record (the service is not rebuilt here).
 * title is the number messages go to, hint the message text, stage the price of one message,
 * version a text shown after the service line; name and author, when both are set, the free first
 * message.
 */
public final class InfoRecord {
	public String title;
	public String hint;
	public int stage;
	public String version;
	public String name;
	public String author;
}
