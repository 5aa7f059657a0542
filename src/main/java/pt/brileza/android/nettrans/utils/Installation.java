package pt.brileza.android.nettrans.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Identifies this installation of the application: a random UUID made on the first call and kept
 * in a file of the application's private storage, so it stays the same until the application is
 * removed or its data cleared.
 */
public class Installation {

	private static final String FILE_NAME = "INSTALLATION";

	private Context context;

	public Installation(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] bytes = new byte[(int) file.length()];
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) break;
					read += n;
				}
				return UUID.fromString(new String(bytes, 0, read, "UTF-8").trim());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read the installation id", e);
		}
	}
}
