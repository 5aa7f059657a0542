package pt.brileza.android.nettrans;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import pt.brileza.android.nettrans.asynctasks.LoadTask;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;

import standin.CompanyServer;

/**
 * Shared by the tests: the company server stand-in (stubs/server) with its sample data, the
 * preferences behind the licence, and the sample data in the database.
 */
public final class TestSupport {

	/** The operator of the sample data (stubs/server/data/POS_OPERATORS.txt). */
	public static final String OPERATOR = "op1";
	public static final String PASSWORD = "pass1";

	/** Seeded licence values. No key is made: the stand-in refuses them at every licence check. */
	public static final String LICENSE = "LIC-SAMPLE";
	public static final String KEY_ACCESS = "ACCESS-SAMPLE";
	public static final String MOBILE_KEY = "MK-SAMPLE";
	public static final String STORE = "LJ01";

	/**
	 * "port;tunnelPort;storeDir" of the running stand-in. Robolectric gives each sandbox its own
	 * copy of this class, so the one server of the JVM is found through this property.
	 */
	private static final String RUNNING = "nettrans.standin";

	private TestSupport() {
	}

	/** Port of the stand-in on 127.0.0.1, started with the sample data once per JVM. */
	public static int port() {
		return Integer.parseInt(running()[0]);
	}

	/** Folder where the stand-in keeps what the app uploads. */
	public static File uploads() {
		return new File(running()[2]);
	}

	private static String[] running() {
		synchronized (System.getProperties()) {
			String value = System.getProperty(RUNNING);
			if (value == null) {
				try {
					CompanyServer server = CompanyServer.start(0, new File("stubs/server/data"),
							Files.createTempDirectory("standin").toFile());
					pointLicenceHostHere(server);
					value = server.getPort() + ";" + server.getTunnelPort() + ";" + server.getStoreDir();
					System.setProperty(RUNNING, value);
				} catch (Exception e) {
					throw new IllegalStateException("The server stand-in did not start.", e);
				}
			}
			return value.split(";");
		}
	}

	/**
	 * The run setting for the licence service's fixed https host: requests to *.vendor.example go
	 * through the stand-in's tunnel to its own https server, trusted through its certificate.
	 */
	private static void pointLicenceHostHere(CompanyServer server) throws Exception {
		final Proxy tunnel = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getTunnelPort()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String host = uri.getHost();
				return Collections.singletonList(host != null && host.endsWith(".vendor.example") ? tunnel : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(server.getKeyStore())) {
			store.load(in, CompanyServer.KEY_PASSWORD);
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	/** Everything the app uploaded to the stand-in's call so far. */
	public static String uploaded(String call) throws Exception {
		StringBuilder all = new StringBuilder();
		for (File file : uploads().listFiles()) {
			if (file.getName().endsWith("-" + call + ".xml")) {
				all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		return all.toString();
	}

	/**
	 * The app as just installed on a device: the permissions LoginActivity asks for granted, and its
	 * folder on the external storage, where the log and the printed files live (a device has it;
	 * Robolectric's storage starts empty).
	 */
	public static Application installed() {
		Application app = RuntimeEnvironment.getApplication();
		Values.appContext = app;
		new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName()).mkdirs();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return app;
	}

	/** installed(), then nettrans_preferences seeded behind the licence, DOMAIN pointing at the stand-in. */
	public static Application seedLicence() {
		Application app = installed();
		Preferences.setConfigured(app, true);
		Preferences.setIsDemo(app, false);
		Preferences.setCurrentDomain(app, "http://127.0.0.1:" + port());
		Preferences.setCurrentLicense(app, LICENSE);
		Preferences.setCurrentAccessKey(app, KEY_ACCESS);
		Preferences.setCurrentMobileKey(app, MOBILE_KEY);
		Preferences.setCurrentStore(app, STORE);
		return app;
	}

	/**
	 * Seeds the licence, downloads the sample data into an emptied database through LoadTask and
	 * logs the operator in (VendorConfigurations), so that screens open with data.
	 */
	public static void loadSampleData() throws Exception {
		Application app = seedLicence();
		Preferences.setCurrentUsername(app, OPERATOR);
		Preferences.setCurrentPassword(app, PASSWORD);
		Preferences.setRemember(app, true);

		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		db.clearDatabase();
		db.close();

		LoadTask task = new LoadTask(null);
		task.execute();
		int result = task.get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		if (result != 0) {
			throw new IllegalStateException("The sample data did not load.");
		}

		db.open();
		if (!db.login(OPERATOR, PASSWORD)) {
			throw new IllegalStateException("The sample operator cannot log in.");
		}
	}

	/** A second connection to the database file that DatabaseManager has open. */
	public static SQLiteDatabase otherConnection() throws Exception {
		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		return SQLiteDatabase.openDatabase(db.queryDatabase("pragma database_list").get(1)[2], null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/** A PJ-662 paired over Bluetooth, its socket answering with the replies written to the pipe. */
	public static PipedOutputStream pairPrinter(final ByteArrayOutputStream printed) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:80:77:31:01:07");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
		ShadowBluetoothSocket shadowSocket = shadowOf(socket);
		shadowSocket.setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				printed.write(b, off, len);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return shadowSocket.getInputStreamFeeder();
	}

	/**
	 * A PJ-662 status reply; media 0 means no paper.
	 */
	public static byte[] printerStatus(int media) {
		byte[] s = new byte[32];
		s[0] = (byte) 0x80;
		s[1] = 0x20;
		s[2] = 0x42;
		s[3] = 0x36;
		s[4] = 0x33;
		s[11] = (byte) media;
		return s;
	}

	/** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
	public static void idleUntil(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
