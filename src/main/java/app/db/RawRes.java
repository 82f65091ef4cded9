/*
 * Int resource identifiers for two raw resources, one assigned statically.
 */
package app.db;

public final class RawRes {

	public static final int firebase_common_keep = 0x7f110007;

	public static final int msg_receive_chatroom;

	static {
		msg_receive_chatroom = 0x7f110008;
	}
}
