package com.melnovan.chumenla.chat;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.ChatCActivity;
import com.melnovan.chumenla.cactivity.ContactCActivity;
import com.melnovan.chumenla.cactivity.ShowEmojiCActivity;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cview.emoji.EmoticonsPageView;
import com.melnovan.chumenla.cview.emoji.listener.EmoticonViewListener;
import com.melnovan.chumenla.data.EmojiTypeStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** ContactCActivity (my friends) and the sticker packs: ShowEmojiCActivity and sending a sticker in a chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactEmojiJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void contactsListFriendsAndOpensAChat() throws Exception {
		UserCInfo me = TestSupport.signIn(ChatJobsTest.app(), "13320000001", "Me");
		UserCInfo una = ChatJobsTest.friend(me, "Una");
		TestSupport.register("13320000002", "pw", "Stranger");
		Activity contacts = Robolectric.buildActivity(ContactCActivity.class).setup().get();
		TestSupport.settle(1000);
		ListView list = (ListView) contacts.findViewById(R.id.lv_contact);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent chat = Shadows.shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatCActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("" + una.getUserID(), chat.getStringExtra("userId"));
		assertEquals("Una", chat.getStringExtra("NickName"));
	}

	@Test
	public void addsAPackAndSendsASticker() throws Exception {
		UserCInfo me = TestSupport.signIn(ChatJobsTest.app(), "13320000003", "Me");
		UserCInfo vic = ChatJobsTest.friend(me, "Vic");
		Shadows.shadowOf(ChatJobsTest.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		EmojiTypeCInfo older = new EmojiTypeCInfo();
		older.setPackID(7);
		List<EmojiTypeCInfo> mine = new ArrayList<EmojiTypeCInfo>();
		mine.add(older);
		EmojiTypeStore.save(ChatJobsTest.app(), EmojiTypeStore.serialize(mine));

		Activity shop = Robolectric.buildActivity(ShowEmojiCActivity.class).setup().get();
		TestSupport.settle(1000);
		ListView packs = (ListView) shop.findViewById(R.id.lv_emoji);
		assertEquals(2, packs.getAdapter().getCount());
		assertEquals(shop.getString(R.string.emoji_pack, 1), packs.getAdapter().getItem(1));
		packs.performItemClick(null, 1, 1);
		TestSupport.settle(1000);
		assertEquals(shop.getString(R.string.emoji_pack_mine, 1), packs.getAdapter().getItem(0));
		assertEquals(1, EmojiTypeStore.loadEmojiTypes().get(0).getPackID());

		ChatCActivity chat = ChatJobsTest.open(ChatJobsTest.chatIntent(vic)).get();
		chat.findViewById(R.id.iv_emoticons).performClick();
		EmoticonsPageView panel = (EmoticonsPageView) chat.findViewById(R.id.view_epv);
		// The panel's sets hold no sticker yet: its item event is given as a sticker cell would give it.
		EmoticonCBean sticker = new EmoticonCBean();
		sticker.setEventType(2);
		sticker.setmPkgId(7);
		sticker.setmName("wave");
		ReflectionHelpers.<EmoticonViewListener>getField(panel, "viewListener").onItemClick(sticker);
		TestSupport.settle(300);
		EMMessage theirs = ChatJobsTest.seenBy(vic, me).get(0);
		assertEquals("(表情)", ChatJobsTest.text(theirs));
		assertEquals("7", theirs.getStringAttribute("pid"));
		assertEquals("wave", theirs.getStringAttribute("eid"));
		assertEquals(7, EmojiTypeStore.loadEmojiTypes().get(0).getPackID());
	}
}
