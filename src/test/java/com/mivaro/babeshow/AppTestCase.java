package com.mivaro.babeshow;

import com.mivaro.babeshow.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import localserver.LocalServer;

/** Every test: the local server started, Config pointed at it, and a host to run the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected LocalServer server;
	protected AppHost host;

	@Before
	public void startServer() throws IOException {
		server = LocalServer.start();
		point(MainApplication.getInstance().getConfig(), server);
		host = new AppHost();
	}

	/** Points the app's configured servers at the local one. */
	public static void point(Config config, LocalServer server) {
		config.host = server.host();
		config.MPPLogin_url = server.passport();
		config.imgVerifyUrl = server.base() + "vcs/imageCode.htm?";
	}

	@After
	public void stopServer() {
		host.close();
		server.stop();
	}
}
