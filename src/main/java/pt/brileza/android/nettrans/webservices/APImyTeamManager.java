package pt.brileza.android.nettrans.webservices;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;

/**
 * Calls the myTeam API web methods through raw SOAP envelopes.
 */
public class APImyTeamManager {

	// Static
	private static final String TAG = "APImyTeamManager";

	// Instance
	private static APImyTeamManager apiManager = new APImyTeamManager();

	/**
	 * Constructor of the class.
	 */
	private APImyTeamManager() {
		super();
	}

	/**
	 * Singleton: gets the instance of the class.
	 * 
	 * @return the instance of the class.
	 */
	public static APImyTeamManager getInstance() {
		return apiManager;
	}

	/**
	 * Builds the start of the SOAP envelope; the last element still needs the
	 * web method name and its namespace.
	 * 
	 * @return the envelope header format.
	 */
	private String getEnvelopeHeader() {

		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		str += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		str += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		str += "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		str += "<soap:Body> ";
		// Left open with two placeholders: the first format argument must be the web method name
		// and the second its namespace. Every caller closes this element with "</%s>", so the
		// method name is also the last format argument.
		str += "<%s xmlns=\"%s\">";
		return str;
	}

	/**
	 * Builds the licence, private key and access id parameters.
	 * 
	 * @return the filled parameters.
	 */
	private String getMainParameters() {
		String params = "<Licence>%s</Licence>";
		params += "<PrivateKey>%s</PrivateKey>";
		params += "<AccessID>%s</AccessID>";

		// Already formatted here, so callers append a filled block and supply no format arguments
		// for it.
		params = String.format(params,
				Preferences.getCurrentLicense(Values.appContext),
				Preferences.getCurrentPrivateKey(Values.appContext),
				Preferences.getCurrentSessionID(Values.appContext));
		return params;
	}

	/**
	 * Escapes the XML special characters of a value placed inside the envelope.
	 * 
	 * @param value
	 *            the value to escape
	 * @return the escaped value, or null if the value is null.
	 */
	static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first. Doing it later would turn the "&" of the entities just
		// added into "&amp;". For example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Posts the envelope to the web service.
	 * 
	 * @param urlString
	 *            the service URL
	 * @param soapacction
	 *            the SOAP action
	 * @param envelope
	 *            the SOAP envelope
	 * @return the response, or null if the call failed.
	 */
	private String callWebService(String urlString, String soapacction,
			String envelope) {

		HttpURLConnection conn = null;
		DataOutputStream dataOut;
		String soapResult = null;
		// Both timeouts are in milliseconds: 90000 gives 90 seconds to connect and another 90
		// seconds to wait on each read.
		int timeoutConnection = 90000;
		int timeoutSocket = 90000;

		try {

			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(timeoutConnection);
			conn.setReadTimeout(timeoutSocket);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("soapaction", soapacction);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("Content-Length",
					"" + Integer.toString(envelope.getBytes("UTF-8").length));

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Send request
			dataOut = new DataOutputStream(conn.getOutputStream());
			dataOut.write(envelope.getBytes("UTF-8"));
			dataOut.flush();
			// The request body is closed before getInputStream, which completes the request and
			// waits for the reply.
			dataOut.close();

			// Get response
			InputStream inputStr = conn.getInputStream();
			BufferedReader in = new BufferedReader(
					new InputStreamReader(inputStr));
			String temp = null;
			StringBuffer response = new StringBuffer();
			// readLine drops line terminators, so each line is followed by a carriage return, and
			// the result always ends with one.
			while ((temp = in.readLine()) != null) {
				response.append(temp);
				response.append('\r');
			}

			in.close();
			soapResult = response.toString();

		} catch (SocketTimeoutException ste) {
			Log.e(TAG, "The server is taking too much to answer.", ste);
			soapResult = null;
		} catch (Exception ex) {
			// An HTTP error status makes getInputStream throw, so it lands here like any other
			// failure and the method returns null. The finally block disconnects the connection in
			// every case.
			Log.e(TAG, "An error occurred accessing web service.", ex);
			soapResult = null;
		} finally {
			if (conn != null) {
				Log.v(TAG, "Disconnecting connection...");
				conn.disconnect();
			}
		}

		return soapResult;
	}

	/**
	 * Calls a web method and parses the given field of its response.
	 * 
	 * @param webMethName
	 *            the web method name
	 * @param returnField
	 *            the field to read from the response
	 * @return the parsed value, or -1 on failure.
	 */
	public int getDataFromAPIMethod(String webMethName, String returnField) {

		String data = this.getGeneralDataAPI(webMethName);
		if (data == null) {
			// Both a failed call and a parse failure give -1, so a parsed value of -1 cannot be
			// told apart from an error.
			return -1;
		}

		int result = -1;
		XMLParserAPI xmlParser = new XMLParserAPI();
		try {
			result = xmlParser.parseResponse(Utils.normalizeToXML(data),
					returnField);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred loading the data.", e);
			result = -1;
		}

		return result;
	}

	/**
	 * Calls a web method with only the main parameters.
	 * 
	 * @param webMethName
	 *            the web method name
	 * @return the raw response, or null if the call failed.
	 */
	public String getGeneralDataAPI(String webMethName) {

		String params = this.getEnvelopeHeader();

		params += "<Licence>%s</Licence>";
		params += "<PrivateKey>%s</PrivateKey>";
		params += "<AccessID>%s</AccessID>";

		params += "</%s>";

		params += "</soap:Body> </soap:Envelope>";

		// Argument order follows the placeholders: method name, namespace, licence, private key,
		// session id, then the method name again to close the element.
		String envelope = String.format(params, webMethName,
				"http://www.vendor.example/",
				Preferences.getCurrentLicense(Values.appContext),
				Preferences.getCurrentPrivateKey(Values.appContext),
				Preferences.getCurrentSessionID(Values.appContext), webMethName);

		return callWebService(
				"https://mycloud.vendor.example/webservices/myteamapi/myTeamAPI.asmx?wsdl",
				"http://www.vendor.example/" + webMethName, envelope);
	}

	/**
	 * Creates an invoice.
	 * 
	 * @param invoiceXML
	 *            the invoice XML
	 * @return the raw response, or null if the call failed.
	 */
	public String createInvoice(String invoiceXML) {

		String envelope = this.getEnvelopeHeader() + this.getMainParameters();

		envelope += "<DocXml>%s</DocXml>";

		envelope += "</%s>";

		envelope += "</soap:Body> </soap:Envelope>";

		String webmethodName = "myTeamAPI_InvoiceCreate";
		String soapAction = "http://www.vendor.example/"
				+ webmethodName;

		envelope = String.format(envelope, webmethodName,
				"http://www.vendor.example/", Utils.normalizeXML(invoiceXML), webmethodName);

		return callWebService(
				"https://mycloud.vendor.example/webservices/myteamapi/myTeamAPI.asmx?wsdl",
				soapAction, envelope);
	}

	/**
	 * Gets the validation key of an invoice.
	 * 
	 * @param invoiceID
	 *            the invoice id
	 * @return the raw response, or null if the call failed.
	 */
	public String getDocumentInformation(int invoiceID) {

		String envelope = this.getEnvelopeHeader() + this.getMainParameters();

		envelope += "<invoiceID>%s</invoiceID>";

		envelope += "</%s>";

		envelope += "</soap:Body> </soap:Envelope>";

		String webmethodName = "myTeamAPI_InvoiceGetValidationKey";
		String soapAction = "http://www.vendor.example/"
				+ webmethodName;

		// The id goes in as decimal text, so 42 becomes <invoiceID>42</invoiceID>.
		envelope = String.format(envelope, webmethodName,
				"http://www.vendor.example/", String.valueOf(invoiceID), webmethodName);

		return callWebService(
				"https://mycloud.vendor.example/webservices/myteamapi/myTeamAPI.asmx?wsdl",
				soapAction, envelope);
	}

	/**
	 * Logs in to the API.
	 * 
	 * @param user
	 *            the user
	 * @param password
	 *            the password
	 * @param accessId
	 *            the value sent as private key
	 * @return the normalized response.
	 */
	public String login(String user, String password, String accessId) {

		String envelope = this.getEnvelopeHeader();
		envelope += "<Licence>%s</Licence>";
		envelope += "<MobileaccessKey>%s</MobileaccessKey>";
		envelope += "<DeviceId>%s</DeviceId>";
		envelope += "<User>%s</User>";
		envelope += "<Password>%s</Password>";
		envelope += "<PrivateKey>%s</PrivateKey>";

		envelope += "</%s>";

		envelope += "</soap:Body> </soap:Envelope>";

		String webmethodName = "myTeamAPI_Login";
		String soapAction = "http://www.vendor.example/"
				+ webmethodName;

		// Only user and password pass through escapeXml. accessId fills the PrivateKey element,
		// and the device id comes from getCurrentID.
		envelope = String.format(envelope, webmethodName,
				"http://www.vendor.example/",
				Preferences.getCurrentLicense(Values.appContext),
				Preferences.getCurrentMobileKey(Values.appContext),
				Preferences.getCurrentID(Values.appContext), escapeXml(user),
				escapeXml(password), accessId, webmethodName);

		// Unlike the other calls, the response is normalized before it is returned, including when
		// callWebService gave null.
		return Utils.normalizeToXML(callWebService(
				"https://mycloud.vendor.example/webservices/myteamapi/myTeamAPI.asmx?wsdl",
				soapAction, envelope));
	}

	/**
	 * Increments the printing counter of an invoice by one.
	 * 
	 * @param invoiceID
	 *            the invoice id
	 * @return the raw response, or null if the call failed.
	 */
	public String incrementPrintsNumber(int invoiceID) {

		String envelope = this.getEnvelopeHeader() + this.getMainParameters();

		envelope += "<DocXml>%s</DocXml>";

		envelope += "</%s>";

		envelope += "</soap:Body> </soap:Envelope>";

		String webmethodName = "myTeamAPI_InvoiceIncreasePrintingNumerator";
		String soapAction = "http://www.vendor.example/"
				+ webmethodName;

		// Increase is fixed at 1, so each call asks for exactly one more print.
		String invoiceXML = "<Invoice><InvoiceID>" + invoiceID +"</InvoiceID>"
				+ "<Increase>1</Increase></Invoice>";
		
		envelope = String.format(envelope, webmethodName,
				"http://www.vendor.example/", Utils.normalizeXML(invoiceXML), webmethodName);

		return callWebService(
				"https://mycloud.vendor.example/webservices/myteamapi/myTeamAPI.asmx?wsdl",
				soapAction, envelope);
	}

	/**
	 * Assigns the AT code to an invoice.
	 * 
	 * @param invoiceID
	 *            the invoice id
	 * @param atCode
	 *            the AT code
	 * @return the raw response, or null if the call failed.
	 */
	public String assignsATCode(int invoiceID, String atCode) {

		String envelope = this.getEnvelopeHeader() + this.getMainParameters();

		envelope += "<DocXml>%s</DocXml>";

		envelope += "</%s>";

		envelope += "</soap:Body> </soap:Envelope>";

		String webmethodName = "myTeamAPI_InvoiceAssignAtCode";
		String soapAction = "http://www.vendor.example/"
				+ webmethodName;

		String invoiceXML = "<Invoice><InvoiceID>" + invoiceID +"</InvoiceID>"
				+ "<ATCode>" + atCode + "</ATCode></Invoice>";
		
		envelope = String.format(envelope, webmethodName,
				"http://www.vendor.example/", Utils.normalizeXML(invoiceXML), webmethodName);

		return callWebService(
				"https://mycloud.vendor.example/webservices/myteamapi/myTeamAPI.asmx?wsdl",
				soapAction, envelope);
	}

}
