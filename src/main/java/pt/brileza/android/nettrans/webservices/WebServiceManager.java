/*
 * Sends SOAP 1.1 requests to several remote services and returns their replies as strings, with
 * null for the failures they catch. Some methods build the envelope by hand with String.format or
 * concatenation and post it through callWebService, a plain HttpURLConnection POST. The others
 * fill a ksoap2 SoapObject, wrap it in a SoapSerializationEnvelope with dotNet set, post it
 * through HttpTransportSE, and return the first property of the reply body. Most requests read the
 * access key, license, store, domain or username from Preferences through Values.appContext, so
 * they depend on that context. loadInfoFromService and loadInfoInChunks also hand the downloaded
 * text to XmlParser and return its int result.
 */
package pt.brileza.android.nettrans.webservices;

import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * Holds no per-instance state. Every field is static, and the private constructor only assigns
 * folderVersion, which runs once when the eager instance below is created.
 */
public class WebServiceManager {

	private static final String TAG = "WebServiceManager";

	/**
	 * Namespace for the main API. Each SOAP action here is formed by appending the method name,
	 * for example namespace plus "Get_DataWithFileName". sendErrorReport and sendCommunicationLog
	 * declare a local of the same name and text that hides this field.
	 */
	private static String namespace = "http://www.vendor.example/";

	/**
	 * Built during class initialization, so the constructor has already set folderVersion before
	 * getInstance can return this object.
	 */
	private static WebServiceManager webServiceManager = new WebServiceManager();

	/**
	 * Set by the constructor rather than an initializer. It is sent as the folderName element in
	 * both data-download requests.
	 */
	private static String folderVersion;

	private WebServiceManager() {
		folderVersion = "Android/nt-v1";
	}

	public static WebServiceManager getInstance() {
		return webServiceManager;
	}

	/**
	 * Loads all the data information from the web service.
	 * 
	 * @return The result of parsing the response, or -1 if an error occurred.
	 */
	public int loadInfoFromService(String fileName) {
		String response;
		int result;

		// loadData returns null whenever callWebService catches a failure, and that case becomes
		// -1 here.
		response = loadData(fileName);
		if(response == null)
			result = -1;
		else {
			// The data download was successful. Process the information.
			XmlParser xmlParser = new XmlParser();
			try {
				// parseResponse's value is returned unchanged. Any exception it throws is logged
				// and becomes -1, so a failed download and a parse exception produce the same
				// result.
				result = xmlParser.parseResponse(response);
			} catch(Exception e) {
				Log.e(TAG, "An error occurred loading the data.", e);
				result = -1;
			}
		}

		return result;
	}

	/**
	 * Follows the same flow as loadInfoFromService, but fetches through loadDataInChunks, which
	 * passes begin and end to the server as integers. This method does not check their meaning or
	 * order.
	 */
	public int loadInfoInChunks(String fileName, int begin, int end) {
		String response;
		int result;

		response = loadDataInChunks(fileName, begin, end);
		if(response == null)
			result = -1;
		else {
			XmlParser xmlParser = new XmlParser();
			try {
				result = xmlParser.parseResponse(response);
			} catch(Exception e) {
				Log.e(TAG, "An error occurred loading the data.", e);
				result = -1;
			}
		}

		return result;
	}

	/**
	 * Loads all the data information from the web service. The data is
	 * returned in a XML format.
	 */
	public String loadData(String fileName) {
		// The method name fills both the opening and the closing tag, so the format takes ten
		// arguments in exactly this order. The username and fileName go through escapeXml: "a&b.xml"
		// is sent as "a&amp;b.xml", and a null fileName is written as the text "null".
		String reqMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body> <%s xmlns=\"%s\">" + "<Key>%s</Key>" + "<strAccess>%s</strAccess>"
				+ "<strLicence>%s</strLicence>" + "<store>%s</store>" + "<operatorCode>%s</operatorCode>"
				+ "<folderName>%s</folderName>" + "<fileName>%s</fileName> " + "</%s></soap:Body> </soap:Envelope>";
		// The action header is the namespace plus the method name, and the same name is formatted
		// into the body's opening and closing tags, so the two must stay in step.
		String soapAction = namespace + "Get_DataWithFileName";

		// The access key, license, store and folderVersion are inserted without escaping and are
		// sent exactly as stored. The Key element carries a fixed string.
		reqMessage = String.format(reqMessage, "Get_DataWithFileName", namespace, "YOUR_WEBSERVICE_KEY",
				Preferences.getCurrentAccessKey(Values.appContext), Preferences.getCurrentLicense(Values.appContext),
				Preferences.getCurrentStore(Values.appContext), escapeXml(Preferences.getCurrentUsername(Values.appContext)),
				folderVersion, escapeXml(fileName), "Get_DataWithFileName");

		// The endpoint is the saved domain with the API path appended. callWebService returns the
		// raw reply text, or null on any caught failure.
		return callWebService(Preferences.getCurrentDomain(Values.appContext)
				+ "/webservices/Apimyteam.asmx?wsdl", soapAction, reqMessage);
	}

	public String loadDataInChunks(String fileName, int begin, int end) {
		// Takes twelve format arguments: the same ten as loadData, with begin and end inserted as
		// %d before the closing method name. For example, begin 0 and end 500 produce
		// <begin>0</begin> <end>500</end> in the body.
		String reqMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body> <%s xmlns=\"%s\">" + "<Key>%s</Key>" + "<strAccess>%s</strAccess>"
				+ "<strLicence>%s</strLicence>" + "<store>%s</store>" + "<operatorCode>%s</operatorCode>"
				+ "<folderName>%s</folderName>" + "<fileName>%s</fileName> " + "<begin>%d</begin> " + "<end>%d</end>  "
				+ "</%s></soap:Body> </soap:Envelope>";
		String soapAction = namespace + "Get_Data_In_Chunks";

		reqMessage = String.format(reqMessage, "Get_Data_In_Chunks", namespace, "YOUR_WEBSERVICE_KEY",
				Preferences.getCurrentAccessKey(Values.appContext), Preferences.getCurrentLicense(Values.appContext),
				Preferences.getCurrentStore(Values.appContext), escapeXml(Preferences.getCurrentUsername(Values.appContext)),
				folderVersion, escapeXml(fileName), begin, end, "Get_Data_In_Chunks");

		// Uses the same endpoint as loadData, so both downloads reach one service and differ only
		// in the operation named by the action.
		return callWebService(Preferences.getCurrentDomain(Values.appContext)
				+ "/webservices/Apimyteam.asmx?wsdl", soapAction, reqMessage);
	}

	/**
	 * Creates the connection with the web service and calls the desired method
	 * with the information specified.
	 * 
	 * @param serviceAddress
	 *            The URL of the web service.
	 * @param action
	 *            The SOAP action to call.
	 * @param envelope
	 *            The request parameters.
	 * @return The result of the web service, or null if an error occurred.
	 */
	private String callWebService(String serviceAddress, String action, String envelope) {
		// Stays null unless the whole reply has been read without an exception.
		String result = null;
		// Thirty seconds, in milliseconds. It applies separately to opening the connection and to
		// each blocking read, and either timeout raises SocketTimeoutException, which the first
		// catch logs.
		int timeout = 30000;

		HttpURLConnection connection = null;
		try {
			URL url = new URL(serviceAddress);
			connection = (HttpURLConnection) url.openConnection();

			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);

			connection.setRequestMethod("POST");
			// The action string tells the service which operation the body targets, and it must
			// match the method element inside the envelope.
			connection.setRequestProperty("soapaction", action);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The length counts UTF-8 bytes, not chars, because that is what is written below. For
			// example, "é" is one char but two bytes.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(envelope.getBytes("UTF-8").length));
			connection.setUseCaches(false);
			connection.setDoInput(true);
			// Without doOutput, getOutputStream would throw, and the request body could not be
			// written.
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// Uses the same UTF-8 encoding as the Content-Length header, so the header matches the
			// body exactly.
			wr.write(envelope.getBytes("UTF-8"));
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = connection.getInputStream();
			// InputStreamReader without a charset decodes with the platform default, which on
			// Android is UTF-8.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;

			// readLine strips line terminators, so each line is joined back with a carriage
			// return. A reply of "a\nb" comes back as "a\rb\r", with a trailing '\r' after the
			// last line.
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}

			rd.close();

			result = response.toString();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "The server is taking too much to answer.", e);
			result = null;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing web service.", e);
			result = null;
		} finally {
			// Runs on success and on failure. connection stays null only when building the URL or
			// openConnection threw first, so nothing is open to close.
			if(connection != null) {
				Log.v(TAG, "Disconnecting connection...");
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Validates an operator on the web service and returns its detailed
	 * information.
	 * 
	 * @param strOperator
	 *            The operator.
	 * @param strPassword
	 *            The operator's password.
	 */
	public String checkCredentials(String strOperator, String strPassword) {
		// Builds the request through ksoap2 instead of a formatted string, so the library's XML
		// serializer writes the property values as element text.
		String soapAction = namespace + "Myteam_GetOperatorData";
		String methodName = "Myteam_GetOperatorData";
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("Key", "YOUR_WEBSERVICE_KEY");
		rpc.addProperty("strAccess", Preferences.getCurrentAccessKey(Values.appContext));
		rpc.addProperty("strLicence", Preferences.getCurrentLicense(Values.appContext));
		// Each property name becomes an element name in the body, and the order of the addProperty
		// calls is the order of the elements.
		rpc.addProperty("operador", strOperator);
		rpc.addProperty("password", strPassword);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(rpc);

		// dotNet makes ksoap2 lay out the body the way ASP.NET ASMX services expect, with the
		// child elements placed in the request namespace.
		envelope.dotNet = true;

		Log.i(TAG, "REQUESTTTTTTTT: " + methodName);
		try {

			String url = Preferences.getCurrentDomain(Values.appContext)
					+ "/webservices/Apimyteam.asmx?wsdl";
			HttpTransportSE http = new HttpTransportSE(url);
			// debug makes HttpTransportSE keep the raw request and response text on the transport
			// object.
			http.debug = true;

			// Posts the envelope and parses the reply into envelope.bodyIn. Transport and parse
			// errors surface as exceptions that the catch turns into null.
			http.call(soapAction, envelope);

			// In ksoap2, SoapFault is an exception type, not a SoapObject. After its trace is
			// printed, the cast below throws ClassCastException, and the catch returns null.
			if(envelope.bodyIn instanceof SoapFault) {
				((SoapFault) envelope.bodyIn).printStackTrace();
			}

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				// Only the first child of the reply body is returned, as a string. If the body has
				// no children, getProperty(0) throws, and the catch returns null.
				return result.getProperty(0).toString();
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on checkCredentials.", null);
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	/**
	 * Sends the operation data to the server.
	 * 
	 * @param data
	 *            A string with the operation's data to be sent.
	 * @return The response of the server.
	 */
	public String sendData(String data) {
		String soapAction = namespace + "MYTEAM_MOBILE_UPLOAD";
		String methodName = "MYTEAM_MOBILE_UPLOAD";
		byte[] callSerialize;
		try {
			// The payload travels as raw bytes, not text. A null data argument throws
			// NullPointerException here, which this try does not catch, so it reaches the caller.
			callSerialize = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "An error occurred getting string bytes.", e1);
			return null;
		}

		// Fills six indexed slots in this order: username and password from VendorConfigurations,
		// then the fixed key, access key, license and store. What each index maps to is defined by
		// AccessObject.
		VendorConfigurations config = VendorConfigurations.getInstance();
		AccessObject access = new AccessObject();
		access.setProperty(0, config.getUsername());
		access.setProperty(1, config.getPassword());
		access.setProperty(2, "YOUR_WEBSERVICE_KEY");
		access.setProperty(3, Preferences.getCurrentAccessKey(Values.appContext));
		access.setProperty(4, Preferences.getCurrentLicense(Values.appContext));
		access.setProperty(5, Preferences.getCurrentStore(Values.appContext));

		// Wrapping the object in a PropertyInfo, with its class as the type, makes ksoap2
		// serialize it as a complex value named Access.
		PropertyInfo info = new PropertyInfo();
		info.setName("Access");
		info.setValue(access);
		info.setType(access.getClass());

		SoapObject rpc = new SoapObject(namespace, methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Registers a marshaller for byte arrays, so the Data property is written as base64 text.
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);
		// Sets the SOAP 1.1 encoding style on the envelope, which applies to the serialized Access
		// and Data values.
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		rpc.addProperty(info);
		rpc.addProperty("Data", callSerialize);
		envelope.setOutputSoapObject(rpc);
		// Maps the class to the ServiceCredentials type in this namespace. Serialization happens
		// inside call, so the mapping only has to be added before that call.
		envelope.addMapping("http://www.vendor.example/", "ServiceCredentials", access.getClass());

		envelope.dotNet = true;

		try {
			String url = Preferences.getCurrentDomain(Values.appContext)
					+ "/webservices/Apimyteam.asmx?wsdl";
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.debug = true;
			// The action passed here is the same string as soapAction above.
			androidHttpTransport.call(namespace + methodName, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			if(result != null) {
				String response = result.getProperty(0).toString();
				// The full server response is written to the log at verbose level before it is
				// returned.
				Log.v(TAG, "Response: " + response);
				return response;
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on checkCredentials.", null);
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Targets a different service path and namespace from the main API, and sends a three-slot
	 * credential object mapped as PDAServiceCredentials.
	 */
	public String sendDocuments(String data) {
		Log.v(TAG, "Will send documents: " + data);

		String soapAction = "http://tempuri.org/" + "Upload_iPad_Data";
		String methodName = "Upload_iPad_Data";
		byte[] callSerialize;
		// Both key and license go through betterEncode. A null from either stops the upload before
		// any bytes are built or sent.
		String key = Utils.betterEncode(Preferences.getCurrentAccessKey(Values.appContext));
		String license = Utils.betterEncode(Preferences.getCurrentLicense(Values.appContext));

		if(key == null || license == null) {
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}

		try {
			callSerialize = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "An error occurred getting documents string bytes.", e1);
			return null;
		}

		VendorConfigurations config = VendorConfigurations.getInstance();
		// Slot 0 holds the terminal ID, slot 1 the encoded fixed key, and slot 2 the encoded
		// access key.
		SalesupAccessObject access = new SalesupAccessObject();
		access.setProperty(0, config.getTerminalID());
		access.setProperty(1, Utils.betterEncode("YOUR_DEV_WEBSERVICE_KEY"));
		access.setProperty(2, key);

		PropertyInfo info = new PropertyInfo();
		info.setName("Access");
		info.setValue(access);
		info.setType(access.getClass());

		// The request element and the action both use this namespace, not the class field.
		SoapObject rpc = new SoapObject("http://tempuri.org/", methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		rpc.addProperty(info);
		rpc.addProperty("Data", callSerialize);
		envelope.setOutputSoapObject(rpc);
		// Ties the credential class to the PDAServiceCredentials type in the same namespace as the
		// request.
		envelope.addMapping("http://tempuri.org/", "PDAServiceCredentials", access.getClass());

		envelope.dotNet = true;

		try {
			String url = Preferences.getCurrentDomain(Values.appContext)
					+ "/webservices/webservicesalesuppda.asmx?wsdl";
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.debug = true;
			androidHttpTransport.call(soapAction, envelope);

			if(envelope.bodyIn instanceof SoapFault) {
				((SoapFault) envelope.bodyIn).printStackTrace();
			}

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				return result.getProperty(0).toString();
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on checkCredentials.", null);
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	/**
	 * Sends the same request as sendDocuments, with the same method, endpoint and credential
	 * layout, but does not log the payload first.
	 */
	public String sendClients(String data) {
		String key = Utils.betterEncode(Preferences.getCurrentAccessKey(Values.appContext));
		String license = Utils.betterEncode(Preferences.getCurrentLicense(Values.appContext));

		if(key == null || license == null) {
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}

		String soapAction = "http://tempuri.org/" + "Upload_iPad_Data";
		String methodName = "Upload_iPad_Data";
		byte[] callSerialize;
		try {
			callSerialize = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "An error occurred getting clients string bytes.", e1);
			return null;
		}

		VendorConfigurations config = VendorConfigurations.getInstance();
		SalesupAccessObject access = new SalesupAccessObject();
		access.setProperty(0, config.getTerminalID());
		access.setProperty(1, Utils.betterEncode("YOUR_DEV_WEBSERVICE_KEY"));
		access.setProperty(2, key);

		PropertyInfo info = new PropertyInfo();
		info.setName("Access");
		info.setValue(access);
		info.setType(access.getClass());

		SoapObject rpc = new SoapObject("http://tempuri.org/", methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		rpc.addProperty(info);
		rpc.addProperty("Data", callSerialize);
		envelope.setOutputSoapObject(rpc);
		envelope.addMapping("http://tempuri.org/", "PDAServiceCredentials", access.getClass());

		envelope.dotNet = true;

		try {
			String url = Preferences.getCurrentDomain(Values.appContext)
					+ "/webservices/webservicesalesuppda.asmx?wsdl";
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.debug = true;
			androidHttpTransport.call(soapAction, envelope);

			if(envelope.bodyIn instanceof SoapFault) {
				((SoapFault) envelope.bodyIn).printStackTrace();
			}

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				return result.getProperty(0).toString();
			} else {
				// A SoapFault reply takes the same path as in sendDocuments: after printing, the
				// cast throws and the method returns null.
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on sendClients.", null);
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	/**
	 * Gets the demo configurations for the given language.
	 * 
	 * @param language
	 *            The language code.
	 * @return The XML response.
	 */
	public String getDemoConfigs(String language) {
		// Uses a fixed license-service endpoint and reads nothing from Preferences, so the result
		// depends only on the language argument.
		String soapAction = namespace + "getDemoConfiguration";
		String methodName = "getDemoConfiguration";
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("language", language);
		// appType is fixed, so the service always receives this application's type code alongside
		// the requested language.
		rpc.addProperty("appType", "NTRAN");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(rpc);

		envelope.dotNet = true;

		try {
			HttpTransportSE http = new HttpTransportSE(
					"https://services1.vendor.example/webservices/licence_api_webservice/Licence_WebService.asmx?wsdl");
			http.debug = true;

			http.call(soapAction, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				return result.getProperty(0).toString();
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on getDemoConfigs.", null);
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	/**
	 * Validates if the current license is valid.
	 * 
	 * @param license
	 *            The license to be validated.
	 * @param key
	 *            The accessKey to be validated.
	 * @return The license's detailed information in XML format.
	 */
	public String validateLicense(String license, String key) {
		// Posts to the same fixed endpoint as getDemoConfigs. The license and key come from the
		// arguments, not from saved preferences.
		String soapAction = namespace + "checkAndroidCompanyLicense";
		String methodName = "checkAndroidCompanyLicense";
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("appType", "NTRAN");
		rpc.addProperty("license", license);
		rpc.addProperty("accessKey", key);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(rpc);

		envelope.dotNet = true;

		try {

			HttpTransportSE http = new HttpTransportSE(
					"https://services1.vendor.example/webservices/licence_api_webservice/Licence_WebService.asmx?wsdl");
			http.debug = true;

			http.call(soapAction, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				return result.getProperty(0).toString();
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on validateLicense.", null);
				return null;
			}

		} catch (Exception e) {

			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	/**
	 * Calls the main API on the saved domain, sending the stored access key together with the
	 * given mobile key.
	 */
	public String validateMobileKey(String mobileKey) {
		String soapAction = namespace + "Myteam_CheckMobileKey";
		String methodName = "Myteam_CheckMobileKey";
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("Key", "YOUR_WEBSERVICE_KEY");
		rpc.addProperty("strAccess", Preferences.getCurrentAccessKey(Values.appContext));
		rpc.addProperty("mobileKey", mobileKey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(rpc);

		envelope.dotNet = true;

		try {
			String url = Preferences.getCurrentDomain(Values.appContext)
					+ "/webservices/Apimyteam.asmx?wsdl";
			HttpTransportSE http = new HttpTransportSE(url);
			http.debug = true;

			http.call(soapAction, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				return result.getProperty(0).toString();
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on validateLicense.", null);
				return null;
			}

		} catch (Exception e) {

			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	public String sendErrorReport() {
		byte[] log = Log.getLogString();

		// The log file's bytes are sent Base64-encoded. That alphabet has no XML special characters,
		// so log text containing '<' or '&' cannot break the envelope.
		String base64 = Base64.encode(log);

		// A local with the same text as the class field, which it hides within this method.
		String namespace = "http://www.vendor.example/";

		String url = "https://services1.vendor.example/webservices/licence_api_webservice/Licence_WebService.asmx?wsdl";
		String methodName = "sendAndroidErrorReport";

		String soapAction = namespace + methodName;

		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body> <%s xmlns=\"%s\">" + "<appName>%s</appName>" + "<androidID>%s</androidID>"
				+ "<sellerCode>%s</sellerCode>" + "<estab>%s</estab>" + "<serverAddress>%s</serverAddress>"
				+ "<serverAccess>%s</serverAccess>" + "<serverLicence>%s</serverLicence>" + "<message>%s</message>"
				+ "<version>%s</version>" + "<key>%s</key>" + " </%s></soap:Body> </soap:Envelope>";

		// Takes thirteen arguments in order: method name, namespace, fixed app name, device ID,
		// escaped username as sellerCode, store as estab, domain, access key, license, the base64
		// log, version, the report key, and the method name again. Only the username is escaped
		// here.
		xml = String.format(xml, methodName, namespace, "NetTrans", Preferences.getCurrentID(Values.appContext),
				escapeXml(VendorConfigurations.getInstance().getUsername()), Preferences.getCurrentStore(Values.appContext),
				Preferences.getCurrentDomain(Values.appContext), Preferences.getCurrentAccessKey(Values.appContext),
				Preferences.getCurrentLicense(Values.appContext), base64, Preferences.getCurrentVersion(Values.appContext),
				"YOUR_ERROR_REPORT_KEY", methodName);

		// Goes through callWebService, so the 30-second timeouts apply. Content-Length covers the
		// whole envelope, including the full encoded log.
		return callWebService(url, soapAction, xml);
	}

	/**
	 * Unlike checkCredentials, takes the domain and every credential from its arguments, so it can
	 * run against a domain that has not been saved. The path is appended directly, so a domain
	 * ending in "/" yields a double slash before webservices.
	 */
	public String getMobileKey(String domain, String accessKey, String license, String username, String password) {
		String soapAction = namespace + "Myteam_GetOperatorDemo";
		String methodName = "Myteam_GetOperatorDemo";
		SoapObject rpc = new SoapObject(namespace, methodName);
		rpc.addProperty("Key", "YOUR_WEBSERVICE_KEY");
		rpc.addProperty("strAccess", accessKey);
		rpc.addProperty("strLicence", license);
		rpc.addProperty("operador", username);
		rpc.addProperty("password", password);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The request uses the same operator and password property names as checkCredentials, so
		// the service reads both requests the same way.
		envelope.setOutputSoapObject(rpc);

		envelope.dotNet = true;

		try {
			HttpTransportSE http = new HttpTransportSE(domain + "/webservices/Apimyteam.asmx?wsdl");
			http.debug = true;

			http.call(soapAction, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;

			if(result != null) {
				return result.getProperty(0).toString();
			} else {
				Log.e(TAG, "An error occurred accessing to the webservice: result is null on getMobileKey.", null);
				return null;
			}

		} catch (Exception e) {

			Log.e(TAG, "An error occurred accessing to the webservice.", e);
			return null;
		}
	}

	public String addNewTask(String content, String id1) {
		String taskAutomationData = "<TASKAUTOMATION>" + "<ACCESSKEY>%s</ACCESSKEY>" + "<USER>%s</USER>"
				+ "<PWD>%s</PWD>" + "<TASK>%s</TASK>" + "<ID1>%s</ID1>" + "</TASKAUTOMATION>";

		// The access key and password pass through betterEncode. The username, content and id1 are
		// escaped before normalizeXML runs.
		taskAutomationData = String.format(taskAutomationData,
				Utils.betterEncode(Preferences.getCurrentAccessKey(Values.appContext)),
				escapeXml(Preferences.getCurrentUsername(Values.appContext)),
				Utils.betterEncode(Preferences.getCurrentPassword(Values.appContext)), escapeXml(content), escapeXml(id1));

		// The inner document is placed in the parameters element exactly as normalizeXML returns
		// it, with no further escaping.
		taskAutomationData = Utils.normalizeXML(taskAutomationData);

		// The action and the body's xmlns use a third namespace, separate from the class field and
		// from the one used by the upload methods.
		String soapAction = "http://www.vendor-soft.example/" + "AddNewTask";
		String methodName = "AddNewTask";
		String url = Preferences.getCurrentDomain(Values.appContext)
				+ "/webservices/WebServiceTaskAutomation.asmx?wsdl";

		String reqMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "<soap:Body> <%s xmlns=\"%s\">"
				+ "<strKey>%s</strKey>" + "<parameters>%s</parameters>"
				+ "</%s></soap:Body> </soap:Envelope>";

		// Takes five arguments: method name, namespace, encoded fixed key as strKey, the inner
		// document, and the method name for the closing tag.
		reqMessage = String.format(reqMessage, methodName, "http://www.vendor-soft.example/",
				Utils.betterEncode("YOUR_DEV_WEBSERVICE_KEY"), taskAutomationData, methodName);

		return callWebService(url, soapAction, reqMessage);
	}

	/**
	 * Gets the MyTeam report from the server.
	 * 
	 * @param id
	 *            The report ID.
	 * @param date
	 *            The report default value.
	 * @param filters
	 *            The filters to apply in the report.
	 * @return The report, in a String XML format.
	 */
	public String getMyTeamReport(String id, String date, String filters) {

		// escapeXml returns null for a null value, and string concatenation then writes the text
		// "null". For example, a missing username is sent as <USER>null</USER>.
		String user = Preferences.getCurrentUsername(Values.appContext);
		String password = Preferences.getCurrentPassword(Values.appContext);
		String accessKey = Preferences.getCurrentAccessKey(Values.appContext);

		// Built by concatenation, not String.format. Every value is escaped. OPTION is fixed at 1
		// and IP is left empty.
		String reportInfo = "<REPORT>";
		reportInfo += "<ID>" + escapeXml(id) + "</ID>";
		reportInfo += "<DEFAULT>" + escapeXml(date) + "</DEFAULT>";
		reportInfo += "<FILTER>" + escapeXml(filters) + "</FILTER>";
		reportInfo += "<OPTION>1</OPTION>";
		reportInfo += "<BETTERAPP>";
		reportInfo += "<USER>" + escapeXml(user) + "</USER>";
		reportInfo += "<PASSWORD>" + escapeXml(password) + "</PASSWORD>";
		reportInfo += "<ACCESSKEY>" + escapeXml(accessKey) + "</ACCESSKEY>";
		reportInfo += "<IP></IP>";
		reportInfo += "</BETTERAPP>";
		reportInfo += "</REPORT>";

		// Normalizes the report document before embedding it, just as addNewTask does with its
		// inner payload.
		reportInfo = Utils.normalizeXML(reportInfo);

		// No format call is used here, so the GetReport element and its namespace are written
		// literally and must match this action by hand.
		String soapAction = "http://www.vendor.example/" + "GetReport";
		String url = Preferences.getCurrentDomain(Values.appContext)
				+ "/webservices/webservicemyteamreporting.asmx?wsdl";

		// The report document is embedded in the parameters element exactly as normalizeXML
		// returns it, and the key is literal text.
		String reqMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "<soap:Body>"
				+ "<GetReport xmlns=\"http://www.vendor.example/\">"
				+ "<strKey>YOUR_REPORT_KEY</strKey>"
				+ "<parameters>" + reportInfo + "</parameters>" + "</GetReport>" + "</soap:Body>" + "</soap:Envelope>";

		return callWebService(url, soapAction, reqMessage);
	}

	public String sendCommunicationLog(String notes) {
		VendorConfigurations config = VendorConfigurations.getInstance();
		String key = Preferences.getCurrentAccessKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		// The encoded values only decide whether the request goes ahead: a null from either
		// returns null before any network call. The unencoded key and license are what appear in
		// the body.
		String keyEnc = Utils.betterEncode(key);
		String licEnc = Utils.betterEncode(license);

		if(keyEnc == null || licEnc == null) {
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}

		// A local that hides the class field. This request goes to the fixed license-service
		// endpoint, not the saved domain.
		String namespace = "http://www.vendor.example/";
		String url = "https://services1.vendor.example/webservices/licence_api_webservice/Licence_WebService.asmx?wsdl";
		String methodName = "mobileCommunicationLog";
		String soapAction = namespace + methodName;

		// The method name, namespace and notes are format placeholders. Every other value is
		// concatenated in before formatting. OSVersion is the API level number, e.g. 29, not the
		// release name.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body> " + "<%s xmlns=\"%s\">" + "<webServiceCommkey>YOUR_WEBSERVICE_KEY</webServiceCommkey>"
				+ "<Request>" + "<AppType>NTRAN</AppType>" + "<OStype>Android</OStype>"
				+ "<OSVersion>" + Build.VERSION.SDK_INT + "</OSVersion>" 
				+ "<deviceType>NA</deviceType>" + "<AppVersion>"
				+ Preferences.getCurrentVersion(Values.appContext) + "</AppVersion>" + "<OperatorCode>" + escapeXml(config.getUsername())
				+ "</OperatorCode>" + "<OperatorStore>" + Preferences.getCurrentStore(Values.appContext) + "</OperatorStore>"
				+ "<AccessKey>" + Preferences.getCurrentAccessKey(Values.appContext) + "</AccessKey>" + "<License>"
				+ Preferences.getCurrentLicense(Values.appContext) + "</License>" + "<mobileKey></mobileKey>"
				+ "<webDomainAddress>" + Preferences.getCurrentDomain(Values.appContext) + "</webDomainAddress>"
				+ "<webUrlLogin>http://mycloud.vendor.example</webUrlLogin>" + "<Notes>%s</Notes>" + "</Request>"
				+ "</%s>" + "</soap:Body>" + "</soap:Envelope>";

		// Four arguments: method name, namespace, the notes, then method name again for the closing
		// tag.
		xml = String.format(xml, methodName, namespace, escapeXml(notes), methodName);

		// Sent through callWebService, so it shares the 30-second timeouts and comes back as raw
		// reply text, or null.
		return callWebService(url, soapAction, xml);
	}

	/**
	 * Replaces the five characters XML predefines as entities, so Tom's <a&b> becomes Tom&apos;s
	 * &lt;a&amp;b&gt;. Null comes back as null, an empty string as an empty string, and every
	 * other character passes through unchanged.
	 */
	private static String escapeXml(String value) {
		if(value == null)
			return null;
		// The capacity matches the input length. Each replacement adds up to five chars, and
		// StringBuilder grows past the initial size as needed.
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
