/*
 * Int resource identifiers for the launcher and notification icons.
 */
package app.db;

public final class IconRes {

	public static final int ic_launcher;

	public static final int ic_stat_notification;

	static {
		ic_launcher = 0x7f0f0000;
		ic_stat_notification = 0x7f0f0002;
	}
}
