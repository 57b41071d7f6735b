/*
 * Checks that TextMsgDao keeps each user's messages apart in the app's database and returns them
 * newest first. It also checks that setHasNew clears the unread flag only for the DAO's own user.
 */
package com.solraren.textmsg;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextMsgDaoTest {
	@Test
	public void messagesAreKeptPerUserNewestFirstAndMarkedRead() {
		TextMsgDao dao = new TextMsgDao(RuntimeEnvironment.getApplication(), 7);
		dao.addMessage("hello", 3, false, true, "2026-12-16 10:00");
		dao.addMessage("reply", 3, true, true, "2026-12-16 10:01");
		// User 8 gets a message from the same friend 3, so the last assertion shows that clearing
		// user 7's flags leaves user 8's rows untouched.
		new TextMsgDao(RuntimeEnvironment.getApplication(), 8).addMessage("other user", 3, false, true, "t");

		List<TextMsgRecord> page = dao.queryMessages(1, 10);
		assertEquals(2, page.size());
		assertEquals("reply", page.get(0).msg);
		assertTrue(page.get(0).mine);
		assertEquals(3, page.get(1).fid);

		dao.setHasNew(3, false);
		for (TextMsgRecord r : dao.queryMessages(1, 10)) {
			assertFalse(r.hasNew);
		}
		assertTrue(new TextMsgDao(RuntimeEnvironment.getApplication(), 8).queryMessages(1, 10).get(0).hasNew);
	}
}
