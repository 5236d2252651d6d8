/*
 * Covers the friends list and the sticker packs of the chat screen, reusing ChatJobsTest's helpers
 * for users, chat intents and the peer's view. The first test checks that only mutual contacts are
 * listed and that tapping one starts a chat. The second adds two packs in the pack screen, sends a
 * sticker from pack 1, and checks the message on both sides and the image the chat renders.
 */
package com.melnovan.chumenla.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.easemob.chat.EMMessage;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.ChatCActivity;
import com.melnovan.chumenla.cactivity.ContactCActivity;
import com.melnovan.chumenla.cactivity.ShowEmojiCActivity;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cview.emoji.EmoticonsPageView;
import com.melnovan.chumenla.cview.emoji.EmoticonsToolBarView;
import com.melnovan.chumenla.data.EmojiTypeStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** ContactCActivity (my friends) and the sticker packs: ShowEmojiCActivity and sending a sticker in a chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactEmojiJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void contactsListFriendsAndOpensAChat() throws Exception {
		// Fixed numbers with a prefix other than ChatJobsTest.phone()'s, so they cannot clash with
		// its counter.
		UserCInfo me = TestSupport.signIn(ChatJobsTest.app(), "13320000001", "Me");
		UserCInfo una = ChatJobsTest.friend(me, "Una");
		// The stranger has no userDone in either direction, so the list holds only Una.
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
	public void addsPacksAndSendsAStickerSeenByBothSides() throws Exception {
		UserCInfo me = TestSupport.signIn(ChatJobsTest.app(), "13320000003", "Me");
		UserCInfo vic = ChatJobsTest.friend(me, "Vic");
		Shadows.shadowOf(ChatJobsTest.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ChatCActivity chat = ChatJobsTest.open(ChatJobsTest.chatIntent(vic)).get();
		chat.findViewById(R.id.iv_emoticons).performClick();
		EmoticonsToolBarView bar = (EmoticonsToolBarView) chat.findViewById(R.id.view_etv);
		// Tool bar child 1 leads to the pack screen, which the chat only starts; the test then
		// builds that screen itself.
		bar.getChildAt(1).performClick();
		assertEquals(ShowEmojiCActivity.class.getName(), Shadows.shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		Activity shop = Robolectric.buildActivity(ShowEmojiCActivity.class).setup().get();
		TestSupport.settle(1000);
		ListView packs = (ListView) shop.findViewById(R.id.lv_emoji);
		// Tapping the first two packs adds them; the first adapter item then reads as the
		// owned-packs label with a count of 2.
		packs.performItemClick(null, 0, 0);
		TestSupport.settle(1000);
		packs.performItemClick(null, 1, 1);
		TestSupport.settle(1000);
		assertEquals(shop.getString(R.string.emoji_pack_mine, 2), packs.getAdapter().getItem(0));
		shop.finish();

		// The panel: smileys, pack 2, pack 1; pack 1's page opens from its tool bar icon, its first cell is tapped.
		ViewGroup icons = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
		assertEquals(3, icons.getChildCount());
		// The third icon is pack 1; its page is then found by the package id of its first cell,
		// not by the panel's child order.
		icons.getChildAt(2).performClick();
		TestSupport.settle(300);
		EmoticonsPageView panel = (EmoticonsPageView) chat.findViewById(R.id.view_epv);
		GridView page = null;
		for (int i = 0; i < panel.getChildCount(); i++)
			if (((EmoticonCBean) ((GridView) panel.getChildAt(i)).getItemAtPosition(0)).getmPkgId() == 1)
				page = (GridView) panel.getChildAt(i);
		page.performItemClick(page.getChildAt(0), 0, 0);
		TestSupport.settle(500);

		EMMessage mine = ChatJobsTest.messages(chat).getMessage(0);
		EMMessage theirs = ChatJobsTest.seenBy(vic, me).get(0);
		for (EMMessage message : new EMMessage[] { mine, theirs }) {
			// A sticker travels as fixed text with pid 1 and eid sun as attributes, the same on
			// both sides.
			assertEquals("(表情)", ChatJobsTest.text(message));
			assertEquals("1", message.getStringAttribute("pid"));
			assertEquals("sun", message.getStringAttribute("eid"));
		}
		// After the send, the store lists pack 1 first, though the panel showed pack 2 before it.
		assertEquals(1, EmojiTypeStore.loadEmojiTypes().get(0).getPackID());
		ImageView picture = (ImageView) ChatJobsTest.messages(chat).getView(0, null, (ViewGroup) chat.findViewById(R.id.list)).findViewById(R.id.iv_chat_pic);
		// Glide loads into the ImageView asynchronously, so the screen settles before the drawable
		// is read.
		TestSupport.settle(500);
		Bitmap sun = BitmapFactory.decodeFile(EmojiTypeStore.stickerFile("1", "sun").getPath());
		// Glide may decode it in RGB_565, its default format, with dithering: the size, and the colour at the
		// centre to that precision, tell the sticker.
		Bitmap shown = ((GlideBitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(sun.getWidth() + "x" + sun.getHeight(), shown.getWidth() + "x" + shown.getHeight());
		// Shifts 0, 8 and 16 pick the blue, green and red bytes of the packed colour; each may
		// differ by less than 8, which covers RGB_565 rounding.
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(Math.abs((sun.getPixel(16, 16) >> shift & 0xFF) - (shown.getPixel(16, 16) >> shift & 0xFF)) < 8);
		// The sticker file's centre pixel equals the hash of its id with full alpha, so the colour
		// check above ties the shown image to sun.
		assertEquals("sun".hashCode() | 0xFF000000, sun.getPixel(16, 16));
	}
}
