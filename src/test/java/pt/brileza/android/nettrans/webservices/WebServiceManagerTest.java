/*
 * Tests WebServiceManager and the XML builders and parsers around it. setUp starts a small JDK
 * HttpServer on a free port that answers the API path with a SOAP fault and HTTP 500, and points
 * the saved domain at it. The tests that need real answers call TestSupport.seedLicence, which
 * points the domain at the company server instead. The last test builds API XML from one-row
 * cursors, parses it back with the JDK's DOM parser, and stores rows through both response
 * parsers.
 */
package pt.brileza.android.nettrans.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pt.brileza.android.nettrans.TestSupport;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Preferences;

/**
 * A SOAP fault from the server, as a small server on 127.0.0.1 answers every call; then values
 * with markup, percent signs and accents in the calls to the server stand-in, and the XML of the
 * API and of the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {

	/**
	 * A new server is made for each test and stopped in tearDown.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webservices/Apimyteam.asmx", exchange -> {
			// The request body is read in full before the reply, so the client's upload completes.
			exchange.getRequestBody().readAllBytes();
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>refused</faultstring></soap:Fault>"
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The length is given up front, so the reply is sent with a fixed Content-Length.
			exchange.sendResponseHeaders(500, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		// installed() comes first because it gives the app context that the preferences are
		// written through.
		Preferences.setCurrentDomain(TestSupport.installed(), "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void faultReplyGivesNull() {
		// A SOAP fault from the key check comes back as null, not as an exception.
		assertNull(WebServiceManager.getInstance().validateMobileKey("MK-1"));
	}

	@Test
	public void requestsCarryPercentSignsMarkupAndAccents() throws Exception {
		// seedLicence points the domain at the company server, so the fault server goes unused
		// here. The username and password hold & and <, which the requests must escape.
		Application app = TestSupport.seedLicence();
		Preferences.setCurrentUsername(app, "op&1");
		Preferences.setCurrentPassword(app, "p&ss<1>");
		WebServiceManager ws = WebServiceManager.getInstance();

		assertNotNull(ws.loadData("POSData_CountData.sql"));
		assertNotNull(ws.getMyTeamReport("1", "2026-12-17", "set @id_pr=701"));
		String task = ws.addNewTask("Check 100% of the load", "701");
		assertTrue(task, task.contains("<ErrorNumber>0</ErrorNumber>"));
		assertNotNull(ws.sendCommunicationLog("Não 100% carregado"));
		// The log is read back as UTF-8 from the saved upload, so the percent sign and accented
		// letters must arrive unchanged.
		assertTrue(TestSupport.uploaded("mobileCommunicationLog").contains("Não 100% carregado"));
	}

	@Test
	public void apiXmlKeepsMarkupInValuesAndIndentedRowsAreStored() throws Exception {
		TestSupport.installed();
		// The columns are named c0, c1 and so on, so the builders can only read them by position.
		Element line = parse(MyTeamAPIStrings.createDocumentLinesString(
				row("P&1", "Tea <Co>", 1.0, "UN", 2.5, 2.5, 0.0, 0.0, 0.0, null, "NOR", "23", "A1"), 1));
		assertEquals("P&1", text(line, "ProductCode"));
		assertEquals("Tea <Co>", text(line, "ProductDescription"));
		String doc = MyTeamAPIStrings.createDocumentString(row(42, "FT", "A", "2026-12-17", 101, "Fragile & urgent",
				"2026-12-18", "Rua <A> 1", "Porto & Gaia", "4000-100", "PT", "x", "y", "z", 0, "A1", "AA-00-00"));
		// The output has a prefix up to its first colon and no closing Invoice tag. The test cuts
		// off the prefix and closes the element, and the parse succeeds only if the markup in the
		// values was escaped.
		Element invoice = parse(doc.substring(doc.indexOf(':') + 1) + "</Invoice>");
		assertEquals("Fragile & urgent", text(invoice, "Notes"));
		assertEquals("Rua <A> 1", text(invoice, "AddressDetail"));
		assertEquals("Porto & Gaia", text(invoice, "City"));

		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		db.clearDatabase();
		// Indented XML from both parsers must give one stock row each: 2 in all, the first with
		// amount 12.
		new XMLParserAPI().parseResponse("<ROWS>\n  <product_id>5</product_id>\n  <existing>12</existing>\n</ROWS>",
				"POS_STOCK");
		assertEquals(0, new XmlParser().parseResponse("<r><Error>0</Error>\n<DATASET_RETURN>\n  <T>POS_STOCK</T>\n"
				+ "  <product_id>6</product_id>\n  <existing>3</existing>\n</DATASET_RETURN>\n</r>"));
		assertEquals(2, db.getStockList().size());
		assertEquals(12, db.getStockList().get(0).getAmount(), 0);
	}

	/**
	 * One row, already moved to first, so a builder reading the current row finds the values.
	 */
	private static MatrixCursor row(Object... values) {
		String[] names = new String[values.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = "c" + i;
		}
		MatrixCursor cursor = new MatrixCursor(names);
		cursor.addRow(values);
		cursor.moveToFirst();
		return cursor;
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
	}

	/**
	 * Takes the first descendant with that tag; a missing tag throws a NullPointerException.
	 */
	private static String text(Element parent, String name) {
		return parent.getElementsByTagName(name).item(0).getTextContent();
	}
}
