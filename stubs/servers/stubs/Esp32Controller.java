package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vehicle's ESP32 charge controller (Global.ESP32Host/ESP32Port). Each connection carries one
 * line "<charge mode>,<speed km/h or 999>" and gets one line of 22 comma-separated values back: fields as set
 * below, with the desired amps (3 and 4) from the charge mode sent and the speed (21) as sent. While mute it reads
 * the line and keeps the connection open without answering (a controller that stopped sending).
 */
public class Esp32Controller {
	static final String[] AMPS = {"0", "20", "30", "40", "60"};
	public final String[] fields = {"85", "13.2", "12.5", "", "", "80", "14.1", "20.5", "2", "13.8", "5.5", "1", "100",
			"98", "0", "1", "2", "3", "4711", "12.6", "30", ""};
	public volatile String lastLine = null;
	public volatile boolean mute = false;
	final List<Socket> held = new CopyOnWriteArrayList<Socket>();
	final ServerSocket server;

	public Esp32Controller() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException e) {
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	void serve(Socket s) throws IOException {
		String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		if (line == null) {
			s.close();
			return;
		}
		lastLine = line;
		if (mute) {
			held.add(s);
			return;
		}
		String[] in = line.split(",");
		String[] f = fields.clone();
		int m = in[0].length() == 3 && in[0].startsWith("CM") ? in[0].charAt(2) - '0' : 0;
		f[3] = f[4] = AMPS[m >= 0 && m < 5 ? m : 0];
		f[21] = in.length > 1 ? in[1] : "";
		new PrintWriter(s.getOutputStream(), true).println(String.join(",", f));
		s.close();
	}

	/** Number of connections held open while mute. */
	public int held() {
		return held.size();
	}

	/** Ends mute and closes the connections held. */
	public void speak() throws IOException {
		mute = false;
		for (Socket s : held) s.close();
		held.clear();
	}

	public int port() {
		return server.getLocalPort();
	}
}
