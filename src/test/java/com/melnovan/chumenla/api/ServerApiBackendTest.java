package com.melnovan.chumenla.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.PayCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.VIPTypeCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;

import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new user's way through ServerApi against the backend replacement on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiBackendTest {
	private static int phoneSeq = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startBackend();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static UserCInfo register(String phone, String pwd, String nick) {
		CxrRequestInfo<String> code = ServerApi.sendMobileCode(phone, 1);
		assertTrue(code.resultDes, code.resultCode > 0);
		CxrRequestInfo<UserCInfo> reg = ServerApi.registerUser(phone, pwd, code.getInfo(), nick, 2, "");
		assertTrue(reg.resultDes, reg.resultCode > 0);
		return reg.getInfo();
	}

	private static UserCInfo newUser() {
		return register("1390000" + String.format("%04d", ++phoneSeq), "pw" + phoneSeq, "u" + phoneSeq);
	}

	@Test
	public void registerLogInAndUpdateProfile() {
		assertTrue(ServerApi.getServerStamp(context()).resultCode > 0);
		assertTrue(ServerApi.registerUser("13811112222", "secret1", "0000", "Lin", 2, "").resultCode <= 0);
		UserCInfo user = register("13811112222", "secret1", "Lin");
		assertTrue(user.getUserID() > 0);
		assertEquals("Lin", user.getNick());

		CxrRequestInfo<UserCInfo> login = ServerApi.login(context(), "13811112222", "secret1");
		assertTrue(login.resultCode > 0);
		assertEquals(user.getUserID(), login.getInfo().getUserID());
		assertEquals(user.getUserSecret(), login.getInfo().getUserSecret());
		CxrRequestInfo<UserCInfo> wrong = ServerApi.login(context(), "13811112222", "secret2");
		assertTrue(wrong.resultCode <= 0);
		assertNotEquals(-999, wrong.resultCode);

		int uid = user.getUserID();
		assertTrue(ServerApi.updateUser(uid, "Sign", "hello", "", "").resultCode > 0);
		CxrRequestInfo<UserCInfo> profile = ServerApi.getUserInfo(uid, "" + uid, 0);
		assertTrue(profile.resultCode > 0);
		assertEquals("hello", profile.getInfo().getSign());
		assertEquals("Lin", profile.getInfo().getNick());
	}

	@Test
	public void addListAndDeleteTopics() {
		int uid = newUser().getUserID();
		assertTrue(ServerApi.addTopic(uid, 1, "first", "", "", "", 0, "", 0, "a.jpg", "10", "10", 0).resultCode > 0);
		assertTrue(ServerApi.addTopic(uid, 1, "second", "", "", "", 0, "", 0, "", "", "", 0).resultCode > 0);

		List<TopicCListInfo> feed = ServerApi.getTopicList(uid, 0, 1, 0, "", "").getListInfo();
		assertEquals("second", feed.get(0).getSummary());
		assertEquals("first", feed.get(1).getSummary());

		CxrRequestInfo<TopicCListInfo> page0 = ServerApi.getTopicListPerson(uid, uid, 0, 0);
		assertTrue(page0.resultCode > 0);
		List<TopicCListInfo> topics = page0.getListInfo();
		assertEquals(2, topics.size());
		assertTrue(topics.get(1).getPics()[0].endsWith("/files/a.jpg"));
		assertEquals(0, ServerApi.getTopicListPerson(uid, uid, 1, 0).resultCode);

		assertTrue(ServerApi.deleteTopic(uid, "" + topics.get(0).getTopicID(), 0).resultCode > 0);
		List<TopicCListInfo> left = ServerApi.getTopicListPerson(uid, uid, 0, 0).getListInfo();
		assertEquals(1, left.size());
		assertEquals("first", left.get(0).getSummary());
	}

	@Test
	public void searchMusic() {
		int uid = newUser().getUserID();
		List<MusicCInfo> found = ServerApi.searchMusic(uid, 0, 0, "林小夏").getListInfo();
		assertFalse(found.isEmpty());
		for (MusicCInfo song : found) {
			assertEquals("林小夏", song.getArtistName());
		}
		MusicCInfo song = ServerApi.getMusicDetail(uid, found.get(0)).getInfo();
		assertFalse(song.getSongUrl().isEmpty());
		assertEquals(0, ServerApi.searchMusic(uid, 0, 0, "no such song").resultCode);
	}

	@Test
	public void listVipItemsAndPlaceOrder() {
		int uid = newUser().getUserID();
		List<VIPTypeCInfo> items = ServerApi.getVipItems(uid).getListInfo();
		assertFalse(items.isEmpty());
		CxrRequestInfo<PayCInfo> order = ServerApi.addVipOrder(uid, items.get(0).getVipID());
		assertTrue(order.resultDes, order.resultCode > 0);
		assertFalse(order.getInfo().getOrderID().isEmpty());
		assertEquals(String.format(Locale.ROOT, "%.2f", items.get(0).getPrice()), order.getInfo().getPrice());
	}

	@Test
	public void closedPortIsTheConnectionError() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		String route = System.getProperty("chumenla.route.url");
		System.setProperty("chumenla.route.url", "http://127.0.0.1:" + closedPort + "/");
		try {
			assertEquals(-999, ServerApi.getServerStamp(context()).resultCode);
		} finally {
			System.setProperty("chumenla.route.url", route);
		}
	}
}
