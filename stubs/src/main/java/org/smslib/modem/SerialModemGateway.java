// Stand-in for the GSM modem library org.smslib: a modem on a serial port. There is no device:
// each message sent is appended as one line "time<TAB>recipient<TAB>text" (UTF-8) to an outbox
// file. Its path is the system property "sms.outbox", else the key "sms.outbox" of
// /spring/application.properties on the classpath, else ${java.io.tmpdir}/gkoa-sms-outbox.txt.
package org.smslib.modem;

import com.xt.gkoa.stubs.StubSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.smslib.AGateway;

public class SerialModemGateway extends AGateway {

	public static final String OUTBOX_KEY = "sms.outbox";

	private static final Object FILE_LOCK = new Object();

	private final String comPort;
	private final int baudRate;
	private final String manufacturer;
	private final String model;
	private String simPin;
	private String smscNumber;
	private File outbox;

	public SerialModemGateway(String id, String comPort, int baudRate, String manufacturer, String model) {
		super(id);
		this.comPort = comPort;
		this.baudRate = baudRate;
		this.manufacturer = manufacturer;
		this.model = model;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
	}

	public void setSmscNumber(String smscNumber) {
		this.smscNumber = smscNumber;
	}

	@Override
	protected void open() throws IOException {
		if (baudRate <= 0) {
			throw new IOException("invalid baud rate " + baudRate + " on " + comPort);
		}
		File file = outboxFile();
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create outbox folder " + dir);
		}
		outbox = file;
	}

	@Override
	protected void transmit(String recipient, String text) throws IOException {
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
		String line = time + '\t' + oneLine(recipient) + '\t' + oneLine(text) + System.lineSeparator();
		synchronized (FILE_LOCK) {
			Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8);
			try {
				w.write(line);
			} finally {
				w.close();
			}
		}
	}

	/** Keeps a message on one line: backslash, CR, LF and TAB are escaped. */
	private static String oneLine(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}

	private static File outboxFile() {
		String path;
		try {
			path = StubSettings.get(OUTBOX_KEY);
		} catch (IOException e) {
			// unreadable settings: fall back to the default below
			path = null;
		}
		if (path == null || path.trim().isEmpty()) {
			return new File(System.getProperty("java.io.tmpdir"), "gkoa-sms-outbox.txt");
		}
		return new File(path.trim());
	}
}
