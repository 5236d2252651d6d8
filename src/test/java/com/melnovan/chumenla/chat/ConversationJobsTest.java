/*
 * Checks the conversation tab of MainTabCActivity against the test backend. Two senders' texts
 * arrive, the list orders and badges them, the query box filters them and a long press removes
 * one. sendText is how this and the other chat tests have one user message another through the
 * chat SDK, and badge reads the tab's unread count.
 */
package com.melnovan.chumenla.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.melnovan.chumenla.adapter.ConversationAdapter;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.ConversationCActivity;
import com.melnovan.chumenla.cactivity.MainTabCActivity;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cview.xlist.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversation tab inside MainTabCActivity: list with unread badges, search, delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/**
	 * Builds a TXT message with explicit sender and receiver ids and sends it through the SDK
	 * manager; a send error reaches onError and throws IllegalStateException.
	 */
	static void sendText(int from, int to, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom("" + from);
		message.setReceipt("" + to);
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() { }
			public void onProgress(int progress, String status) { }
			public void onError(int code, String error) { throw new IllegalStateException(error); }
		});
	}

	@Test
	public void listShowsUnreadBadgesSearchesAndDeletes() throws Exception {
		UserCInfo alice = TestSupport.register("13300000002", "pw", "Alice");
		UserCInfo bob = TestSupport.register("13300000003", "pw", "Bob");
		UserCInfo me = TestSupport.signIn(RuntimeEnvironment.getApplication(), "13300000001", "Me");
		sendText(alice.getUserID(), me.getUserID(), "hello");
		// The pause makes Bob's messages later than Alice's, so Bob's conversation sorts first.
		Thread.sleep(5);
		sendText(bob.getUserID(), me.getUserID(), "one");
		sendText(bob.getUserID(), me.getUserID(), "two");

		// Robolectric's TabHost keeps the tabs without starting them: the tab's intent is started here.
		MainTabCActivity main = Robolectric.buildActivity(MainTabCActivity.class).setup().get();
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(Shadows.shadowOf(main.getTabHost()).getSpecByTag("conversation"));
		ConversationCActivity screen = Robolectric.buildActivity(ConversationCActivity.class, tab.getContentAsIntent()).setup().get();
		TestSupport.settle(1500);
		XListView list = (XListView) screen.findViewById(R.id.lv_conversation);
		ConversationAdapter adapter = (ConversationAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Bob", ((UserCInfo) adapter.getItem(0)).getNick());
		assertEquals("Alice", ((UserCInfo) adapter.getItem(1)).getNick());
		TextView badge = badge(main);
		// The tab badge sums the unread messages of all conversations: 1 from Alice plus 2 from
		// Bob is 3, while Bob's row shows his 2.
		assertEquals("3", badge.getText().toString());
		View row = adapter.getView(0, null, list);
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
		assertEquals(screen.getString(R.string.conversation), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());

		((EditText) screen.findViewById(R.id.et_query)).setText("ALI");
		TestSupport.settle(300);
		assertEquals(1, adapter.getCount());
		assertEquals("Alice", ((UserCInfo) adapter.getItem(0)).getNick());
		((EditText) screen.findViewById(R.id.et_query)).setText("");
		TestSupport.settle(300);

		// Position 2 reaches adapter item 0, Bob, as the checks after the deletion show.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming also removes Bob's conversation from the SDK, and the badge drops to Alice's
		// 1.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle(300);
		assertEquals(1, adapter.getCount());
		assertNull(EMChatManager.getInstance().getAllConversations().get("" + bob.getUserID()));
		assertEquals("1", badge.getText().toString());
	}

	/** The unread count on the conversation tab. */
	static TextView badge(MainTabCActivity main) {
		// The count sits in the indicator view of the tab tagged conversation; tests keep the
		// returned TextView and read its text again later.
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(Shadows.shadowOf(main.getTabHost()).getSpecByTag("conversation"));
		return (TextView) tab.getIndicatorAsView().findViewById(R.id.tv_unread_count);
	}
}
