package com.lanvitia.user.api;

import com.lanvitia.user.network.UserSession;

/**
 * Base of the API classes: requests go through the session of the current login, which queues
 * them for its send thread. Created after login; before that the session is null.
 */
public abstract class BaseApi {

	protected UserSession session = LoginManager.getInstance().getChannel();
}
