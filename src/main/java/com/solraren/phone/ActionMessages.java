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
	public static String buildKeyUp(int state)
	{
		return buildKeyAction(8, state);
	}

	/** down */
	public static String buildKeyDown(int state)
	{
		return buildKeyAction(9, state);
	}

	/** left */
	public static String buildKeyLeft(int state)
	{
		return buildKeyAction(10, state);
	}

	/** right */
	public static String buildKeyRight(int state)
	{
		return buildKeyAction(11, state);
	}

	/** menu */
	public static String buildKeyMenu(int state)
	{
		return buildKeyAction(12, state);
	}

	/** OK */
	public static String buildKeyOk(int state)
	{
		return buildKeyAction(13, state);
	}

	/** volume + */
	public static String buildKeyVolumeUp(int state)
	{
		return buildKeyAction(14, state);
	}

	/** volume - */
	public static String buildKeyVolumeDown(int state)
	{
		return buildKeyAction(15, state);
	}

	/** previous */
	public static String buildKeyPrevious(int state)
	{
		return buildKeyAction(16, state);
	}

	/** next */
	public static String buildKeyNext(int state)
	{
		return buildKeyAction(17, state);
	}

	/** exit / back: closes the video on the box */
	public static String buildKeyExit(int state)
	{
		return buildKeyAction(20, state);
	}
}
