package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the speed test's download host (Global.SpeedTestHost/SpeedTestPort, Global.SpeedTestUrl): any path
 * is a file of size bytes, sent at about bytesPerSecond.
 */
public class DownloadHost extends HttpStandIn {
	public volatile int size = 250000, bytesPerSecond = 125000;
	public volatile int served = 0;

	public DownloadHost() throws IOException {
	}

	protected byte[] answer(HttpExchange x) {
		return new byte[size];
	}

	protected void send(OutputStream out, byte[] b) throws IOException {
		int step = Math.max(1, bytesPerSecond / 10);
		for (int i = 0; i < b.length; i += step) {
			out.write(b, i, Math.min(step, b.length - i));
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		served++;
	}
}
