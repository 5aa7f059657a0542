package pt.brileza.android.nettrans.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.brileza.android.nettrans.TestSupport;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/** The ksoap2 calls of WebServiceManager against a small SOAP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {

	private HttpServer server;
	private int status;
	private String result;
	private String action;
	private String request;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webservices/Apimyteam.asmx", exchange -> {
			action = exchange.getRequestHeaders().getFirst("SOAPAction");
			request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ result + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		Application app = TestSupport.installed();
		Preferences.setCurrentDomain(app, "http://127.0.0.1:" + server.getAddress().getPort());
		Preferences.setCurrentAccessKey(app, "ACCESS-1");
		Preferences.setCurrentLicense(app, "LIC-1");
		Preferences.setCurrentStore(app, "LJ01");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void answer(int status, String method, String resultXml) {
		this.status = status;
		result = "<" + method + "Response xmlns=\"http://www.vendor.example/\">" + resultXml + "</" + method + "Response>";
	}

	@Test
	public void checkCredentialsReturnsTheResultText() {
		String text = "validuser=true;name=Op;a=1;b=2;c=3;d=4;store=LJ02";
		answer(200, "Myteam_GetOperatorData", "<Myteam_GetOperatorDataResult>" + text + "</Myteam_GetOperatorDataResult>");

		assertEquals(text, WebServiceManager.getInstance().checkCredentials("op1", "p<1"));
		assertEquals("http://www.vendor.example/Myteam_GetOperatorData", action);
		assertTrue(request, request.contains("<Myteam_GetOperatorData xmlns=\"http://www.vendor.example/\">"));
		assertTrue(request, request.contains("<strAccess>ACCESS-1</strAccess><strLicence>LIC-1</strLicence>"
				+ "<operador>op1</operador><password>p&lt;1</password>"));
	}

	@Test
	public void validateMobileKeyReturnsTheResultText() {
		answer(200, "Myteam_CheckMobileKey", "<Myteam_CheckMobileKeyResult>Error=0;Desc=ok</Myteam_CheckMobileKeyResult>");

		assertEquals("Error=0;Desc=ok", WebServiceManager.getInstance().validateMobileKey("MK-1"));
		assertTrue(request, request.contains("<mobileKey>MK-1</mobileKey>"));
	}

	@Test
	public void faultReplyGivesNull() {
		status = 500;
		result = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>refused</faultstring></soap:Fault>";

		assertNull(WebServiceManager.getInstance().validateMobileKey("MK-1"));
	}

	/** UploadTask and SendClientsTask accept a reply whose printed result holds "Error=anyType{}". */
	@Test
	public void sendDataWritesCredentialsAndBase64DataAndPrintsStructuredResult() {
		VendorConfigurations.getInstance().setUsername("op1");
		VendorConfigurations.getInstance().setPassword("pass1");
		answer(200, "MYTEAM_MOBILE_UPLOAD", "<MYTEAM_MOBILE_UPLOADResult><Error /><Desc>ok</Desc></MYTEAM_MOBILE_UPLOADResult>");

		assertEquals("anyType{Error=anyType{}; Desc=ok; }", WebServiceManager.getInstance().sendData("<DATASET>Não</DATASET>"));
		assertTrue(request, request.contains("><OperatorCode>op1</OperatorCode><OperatorPassword>pass1</OperatorPassword>"
				+ "<ServiceKey>YOUR_WEBSERVICE_KEY</ServiceKey><AccessKey>ACCESS-1</AccessKey><License>LIC-1</License>"
				+ "<StoreCode>LJ01</StoreCode></Access>"));
		Matcher data = Pattern.compile("<Data[^>]*>([^<]*)</Data>").matcher(request);
		assertTrue(request, data.find());
		assertEquals("<DATASET>Não</DATASET>", new String(Base64.getDecoder().decode(data.group(1)), StandardCharsets.UTF_8));
	}
}
