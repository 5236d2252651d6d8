/*
 * Runs against the shared test backend, then points ServerApi's route at a local port with no
 * listener and checks the result code of a server-stamp request, putting the route back
 * afterwards.
 */
package com.melnovan.chumenla.api;

import static org.junit.Assert.assertEquals;

import com.melnovan.chumenla.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ServerApi's connection-error path: a server that cannot be reached answers -999. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiBackendTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void closedPortIsTheConnectionError() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket at once leaves a port number
		// that nothing listens on.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		String route = System.getProperty("chumenla.route.url");
		System.setProperty("chumenla.route.url", "http://127.0.0.1:" + closedPort + "/");
		try {
			assertEquals(-999, ServerApi.getServerStamp(RuntimeEnvironment.getApplication()).resultCode);
		} finally {
			System.setProperty("chumenla.route.url", route);
		}
	}
}
