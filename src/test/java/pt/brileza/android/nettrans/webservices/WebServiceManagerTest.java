package pt.brileza.android.nettrans.webservices;

import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.brileza.android.nettrans.TestSupport;
import pt.brileza.android.nettrans.utils.Preferences;

/** A SOAP fault from the server, as a small server on 127.0.0.1 answers every call. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webservices/Apimyteam.asmx", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>refused</faultstring></soap:Fault>"
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(500, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		Preferences.setCurrentDomain(TestSupport.installed(), "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void faultReplyGivesNull() {
		assertNull(WebServiceManager.getInstance().validateMobileKey("MK-1"));
	}
}
