/*
 * Stand-in for the company's SOAP server at the DOMAIN preference (webservices/Apimyteam.asmx,
 * webservicesalesuppda.asmx, WebServiceTaskAutomation.asmx and its Task_Automation_Call.aspx page,
 * webservicemyteamreporting.asmx and the report files it names) and for the vendor's licence
 * service at its fixed https host. A plain Java program on the JDK's HTTP server, bound to
 * 127.0.0.1:
 *
 *     java stubs/server/standin/CompanyServer.java PORT DATA_DIR STORE_DIR
 *
 * DATA_DIR holds one file per table (TABLE.txt): column names on the first line, then one row a
 * line, values split by '|'; an empty value is not sent, "{TODAY}" becomes today's date and
 * "{SERVER}" this server's address. STORE_DIR keeps what the app uploads, one file a call.
 * GetReport answers the path of a PDF of the process its filter names (set @id_pr=N: the row of
 * POS_PROCESSES, its client and status); an address POS_INFO_DOCUMENTS gives answers a PDF of
 * that row; Task_Automation_Call.aspx shows the task AddNewTask kept under id_task, asked for
 * with the key it gave. Any other address is not found.
 * The licence calls always refuse. The licence host is served over https on a port of its own,
 * reached through the tunnel port (an HTTP CONNECT proxy that leads only there); its certificate
 * is made at start in a PKCS12 store (getKeyStore, password KEY_PASSWORD).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CompanyServer {

	public static final char[] KEY_PASSWORD = "standin".toCharArray();

	private static final String REFUSED = "Error=1;Desc=Refused by the server stand-in";

	private final File dataDir;
	private final File storeDir;
	private final File keyStore;
	private final AtomicInteger calls;
	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;

	public static void main(String[] args) throws Exception {
		CompanyServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Company server stand-in on http://127.0.0.1:" + server.getPort() + " (data "
				+ server.dataDir + ", uploads " + server.storeDir + "); licence host through the tunnel at 127.0.0.1:"
				+ server.getTunnelPort() + ", certificate in " + server.keyStore);
	}

	private CompanyServer(File dataDir, File storeDir) throws IOException {
		this.dataDir = dataDir;
		this.storeDir = storeDir;
		storeDir.mkdirs();
		String[] kept = storeDir.list();
		calls = new AtomicInteger(kept == null ? 0 : kept.length);
		keyStore = File.createTempFile("standin", ".p12");
		keyStore.delete();
		keyStore.deleteOnExit();
	}

	public static CompanyServer start(int port, File dataDir, File storeDir) throws Exception {
		CompanyServer server = new CompanyServer(dataDir, storeDir);
		InetAddress local = InetAddress.getByName("127.0.0.1");

		server.http = HttpServer.create(new InetSocketAddress(local, port), 0);
		server.http.createContext("/", server::handle);
		server.http.setExecutor(server.threads);
		server.http.start();

		server.https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(server.makeCertificate()));
		server.https.createContext("/", server::handle);
		server.https.setExecutor(server.threads);
		server.https.start();

		server.tunnel = new ServerSocket(0, 50, local);
		server.threads.execute(server::tunnel);
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getTunnelPort() {
		return tunnel.getLocalPort();
	}

	public File getStoreDir() {
		return storeDir;
	}

	public File getKeyStore() {
		return keyStore;
	}

	/** A self-signed certificate for the licence host, made with the JDK's keytool. */
	private SSLContext makeCertificate() throws Exception {
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=services1.vendor.example",
				"-ext", "SAN=dns:services1.vendor.example,dns:mycloud.vendor.example",
				"-storetype", "PKCS12", "-keystore", keyStore.getPath(),
				"-storepass", new String(KEY_PASSWORD), "-keypass", new String(KEY_PASSWORD))
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keys.init(store, KEY_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** Takes CONNECT requests and joins each to the licence host's https server. */
	private void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				threads.execute(() -> {
					try (Socket c = client; Socket target = new Socket("127.0.0.1", https.getAddress().getPort())) {
						InputStream in = c.getInputStream();
						for (int last = 0, n = 0; n != -1 && last != 0x0d0a0d0a; last = (last << 8) | n) {
							n = in.read();
						}
						c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						threads.execute(() -> pump(target, c));
						pump(c, target);
					} catch (IOException e) {
						// the client went away
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	public void stop() throws IOException {
		http.stop(0);
		https.stop(0);
		tunnel.close();
		threads.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				get(exchange);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Element operation = operation(body);
			String name = operation.getLocalName();
			String result;
			try {
				result = answer(name, operation, body);
			} catch (Exception e) {
				result = null;
			}
			if (result == null) {
				send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
						+ escape("Not served by the stand-in: " + name) + "</faultstring></soap:Fault>"));
			} else {
				send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\""
						+ escape(operation.getNamespaceURI()) + "\"><" + name + "Result>" + result + "</" + name + "Result></"
						+ name + "Response>"));
			}
		} catch (Exception e) {
			send(exchange, 400, "text/plain; charset=utf-8", e.toString());
		} finally {
			exchange.close();
		}
	}

	/** The content of the operation's Result element, or null for a fault. */
	private String answer(String name, Element operation, byte[] body) throws Exception {
		switch (name) {
			case "Get_DataWithFileName":
				return data(param(operation, "fileName"), 1, Integer.MAX_VALUE);
			case "Get_Data_In_Chunks":
				return data(param(operation, "fileName"), Integer.parseInt(param(operation, "begin")),
						Integer.parseInt(param(operation, "end")));
			case "Myteam_GetOperatorData":
				return escape(operatorData(param(operation, "operador"), param(operation, "password")));
			case "MYTEAM_MOBILE_UPLOAD":
			case "Upload_iPad_Data":
				keep(name, Base64.getMimeDecoder().decode(param(operation, "Data")));
				return "<Error/>";
			case "sendAndroidErrorReport":
				keep(name, Base64.getMimeDecoder().decode(param(operation, "message")));
				return "<Error />";
			case "mobileCommunicationLog":
				keep(name, body);
				return "<Error />";
			case "AddNewTask":
				int task = keep(name, body);
				return "<ErrorNumber>0</ErrorNumber><taskid>" + task + "</taskid><keyid>" + key(task) + "</keyid>";
			case "GetReport":
				// The report comes as escaped XML in parameters; its FILTER sets the process id
				String report = "reports/report-" + keep(name, body) + ".pdf";
				Element parameters = parse(param(operation, "parameters"));
				Matcher id = Pattern.compile("set @id_pr=(\\d+)").matcher(text(parameters, "FILTER"));
				Map<String, String> process = id.find() ? row("POS_PROCESSES", "SALESUP_ID", id.group(1)) : null;
				if (process == null) {
					return null;
				}
				Map<String, String> client = row("POS_CUSTOMERS", "SALESUPID", process.get("CLIENT_ID"));
				Map<String, String> status = row("POS_PROCESS_STATUS", "SALESUP_ID", process.get("PROCESS_STATUS_ID"));
				File file = new File(storeDir, report);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), pdf(text(parameters, "DEFAULT"), "Process: " + process.getOrDefault("CODE", "") + " - "
						+ process.getOrDefault("NAME", ""), "Client: " + (client == null ? "" : client.getOrDefault("NAME", "")),
						"Status: " + (status == null ? "" : status.getOrDefault("NAME", ""))));
				return report;
			case "Myteam_CheckMobileKey":
			case "Myteam_GetOperatorDemo":
			case "getDemoConfiguration":
			case "checkAndroidCompanyLicense":
				return REFUSED;
			default:
				return null;
		}
	}

	/**
	 * The rows of a download file, each a DATASET_RETURN element: first child the table name,
	 * then one element per column. POS_CUSTOMERS rows begin..end (counted from 1) answer the
	 * customer file, POS_CONFIGURATIONS the configurations file, every other table the MyTeam file.
	 */
	private String data(String fileName, int begin, int end) throws IOException {
		StringBuilder xml = new StringBuilder("<Error>0</Error>");
		if ("POSData_CountData.sql".equals(fileName)) {
			return xml.append("<TOTAL>").append(rows("POS_CUSTOMERS").size()).append("</TOTAL>").toString();
		}
		for (String table : tables(fileName)) {
			List<Map<String, String>> rows = rows(table);
			for (int i = Math.max(begin, 1); i <= Math.min(end, rows.size()); i++) {
				xml.append("<DATASET_RETURN><TABLE_NAME>").append(table).append("</TABLE_NAME>");
				for (Map.Entry<String, String> column : rows.get(i - 1).entrySet()) {
					xml.append('<').append(column.getKey()).append('>').append(escape(column.getValue()))
							.append("</").append(column.getKey()).append('>');
				}
				xml.append("</DATASET_RETURN>");
			}
		}
		return xml.toString();
	}

	private List<String> tables(String fileName) {
		List<String> tables = new ArrayList<String>();
		String[] files = dataDir.list();
		if (files == null) {
			return tables;
		}
		java.util.Arrays.sort(files);
		for (String file : files) {
			if (!file.endsWith(".txt")) {
				continue;
			}
			String table = file.substring(0, file.length() - 4);
			String source = table.equals("POS_CUSTOMERS") ? "POSData_Customers.sql"
					: table.equals("POS_CONFIGURATIONS") ? "POSData_Configurations.sql" : "POSData_MyTeam.sql";
			if (source.equals(fileName)) {
				tables.add(table);
			}
		}
		return tables;
	}

	private List<Map<String, String>> rows(String table) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		File file = new File(dataDir, table + ".txt");
		if (!file.isFile()) {
			return rows;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String[] columns = lines.get(0).trim().split("\\|");
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] values = line.split("\\|", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < columns.length && i < values.length; i++) {
				String value = values[i].trim().replace("{TODAY}", LocalDate.now().toString())
						.replace("{SERVER}", "http://127.0.0.1:" + getPort());
				if (!value.isEmpty()) {
					row.put(columns[i], value);
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * validuser=true and the operator's fields, the seventh value being the store, for an
	 * operator and password found in the data; a refusal otherwise.
	 */
	private String operatorData(String username, String password) throws IOException {
		for (Map<String, String> op : rows("POS_OPERATORS")) {
			if (username != null && username.equalsIgnoreCase(op.get("USERNAME")) && password != null
					&& password.equals(op.get("PASSWORD"))) {
				return "validuser=true;operator=" + field(op, "USERNAME") + ";name=" + field(op, "NAME") + ";terminal="
						+ field(op, "TERMINAL_ID") + ";operatorid=" + field(op, "OPERATOR_ID") + ";sellercode="
						+ field(op, "SELLER_CODE") + ";store=" + field(op, "STORE");
			}
		}
		return "validuser=false;error=Wrong operator or password";
	}

	/** The first row of the table whose column holds the value, or null. */
	private Map<String, String> row(String table, String column, String value) throws IOException {
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(column))) {
				return row;
			}
		}
		return null;
	}

	private static String field(Map<String, String> row, String column) {
		String value = row.get(column);
		return value == null ? "" : value.replaceAll("[=;]", " ");
	}

	/** Keeps what was sent in the store folder, one numbered file a call; returns its number. */
	private int keep(String name, byte[] content) throws IOException {
		int n = calls.incrementAndGet();
		Files.write(new File(storeDir, String.format("%04d-%s.xml", n, name)).toPath(), content);
		return n;
	}

	/** The key AddNewTask gives with a task number, which the task page asks for. */
	private static int key(int task) {
		return task * 7919 % 10000;
	}

	/**
	 * The reports GetReport made, the attached documents POS_INFO_DOCUMENTS names (a PDF of the
	 * row's subject and date) and the page of a task AddNewTask kept, asked for with its key.
	 */
	private void get(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		File file = new File(storeDir, path);
		if (path.startsWith("/reports/") && !path.contains("..") && file.isFile()) {
			send(exchange, 200, "application/pdf", Files.readAllBytes(file.toPath()));
			return;
		}
		for (Map<String, String> document : rows("POS_INFO_DOCUMENTS")) {
			if (path.equals(URI.create(document.getOrDefault("URL", "")).getPath())) {
				send(exchange, 200, "application/pdf", pdf(document.getOrDefault("SUBJECT", ""), document.getOrDefault("DATE", "")));
				return;
			}
		}
		String id = query(exchange, "id_task");
		int task = id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
		File request = new File(storeDir, String.format("%04d-AddNewTask.xml", task));
		if (path.endsWith("/Task_Automation_Call.aspx") && request.isFile()
				&& String.valueOf(key(task)).equals(query(exchange, "key"))) {
			Element kept = parse(param(operation(Files.readAllBytes(request.toPath())), "parameters"));
			send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + escape(text(kept, "TASK")) + "</h1><p>"
					+ escape(text(kept, "ID1")) + "</p></body></html>");
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/** A value of the request's query, or "". */
	private static String query(HttpExchange exchange, String name) {
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/** The first element inside soap:Body. A body that is not UTF-8 is read as ISO-8859-1. */
	private static Element operation(byte[] body) throws Exception {
		String text;
		try {
			text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			text = new String(body, StandardCharsets.ISO_8859_1);
		}
		Element soapBody = child(parse(text), "Body");
		Element operation = soapBody == null ? null : child(soapBody, null);
		if (operation == null) {
			throw new IOException("No SOAP operation in the request");
		}
		return operation;
	}

	private static Element parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String param(Element operation, String name) {
		Element e = child(operation, name);
		return e == null ? null : e.getTextContent().trim();
	}

	/** Text of the first element of that name anywhere inside the element. */
	private static String text(Element parent, String name) {
		Node n = parent.getElementsByTagNameNS("*", name).item(0);
		return n == null ? "" : n.getTextContent().trim();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	/** A one-page PDF showing the lines of text (ASCII). */
	private static byte[] pdf(String... lines) {
		StringBuilder stream = new StringBuilder("BT /F1 14 Tf 20 TL 50 780 Td");
		for (String text : lines) {
			stream.append(" (").append(text.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(")
					.replace(")", "\\)")).append(") Tj T*");
		}
		stream.append(" ET");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
