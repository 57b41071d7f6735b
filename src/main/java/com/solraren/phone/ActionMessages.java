package com.solraren.phone;

/**
 * Key commands for the TV box, sent like the other commands ({"action":N,...}) over TvRemoteClient
 * or SNSManager.sendCommandToDevice. state 1 = key down (repeated every 180 ms while held), 0 = key
 * up. The code never shows the key's own body, so the state goes under the plain key "state", e.g.
 * {"action":20,"state":0}.
 */
public class ActionMessages
{

	private static String buildKeyAction(int action, int state)
	{
		return "{\"action\":" + action + ",\"state\":" + state + "}";
	}

	/** up */
	public static String buildKeyAction8(int state)
	{
		return buildKeyAction(8, state);
	}

	/** down */
	public static String buildKeyAction9(int state)
	{
		return buildKeyAction(9, state);
	}

	/** left */
	public static String buildKeyAction10(int state)
	{
		return buildKeyAction(10, state);
	}

	/** right */
	public static String buildKeyAction11(int state)
	{
		return buildKeyAction(11, state);
	}

	/** menu */
	public static String buildKeyAction12(int state)
	{
		return buildKeyAction(12, state);
	}

	/** OK */
	public static String buildKeyAction13(int state)
	{
		return buildKeyAction(13, state);
	}

	/** volume + */
	public static String buildKeyAction14(int state)
	{
		return buildKeyAction(14, state);
	}

	/** volume - */
	public static String buildKeyAction15(int state)
	{
		return buildKeyAction(15, state);
	}

	/** previous */
	public static String buildKeyAction16(int state)
	{
		return buildKeyAction(16, state);
	}

	/** next */
	public static String buildKeyAction17(int state)
	{
		return buildKeyAction(17, state);
	}

	/** exit / back: closes the video on the box */
	public static String buildKeyAction20(int state)
	{
		return buildKeyAction(20, state);
	}
}
