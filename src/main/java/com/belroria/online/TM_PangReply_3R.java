/*
 * Reuses the hub with only the effect tab, and fills the recipient from the sendUserId extra.
 */
package com.belroria.online;

import com.belroria.mywallpaper.R;

/**
 * A reply to a toss: the Effect tab alone, with the sender (extra sendUserId, "id;") ticked as
 * the recipient.
 */
public class TM_PangReply_3R extends TM_MyPang_3R {
	@Override
	protected void addTabs() {
		addTab(R.string.tab_mypang_effect, "2", FragmentPangEffect.class);
	}

	@Override
	public String getSelected() {
		String sendUserId = getIntent().getStringExtra("sendUserId");
		// Without the extra no recipient is ticked, as in the hub.
		return sendUserId == null ? "" : sendUserId;
	}
}
