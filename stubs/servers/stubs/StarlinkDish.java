package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Starlink dish on the vehicle's network: /sl-status.txt is its status document (JSON, one key a
 * line) made from the fields below (Global.StarlinkHost); any other path is the dish's own page (Global.StarlinkDishUrl).
 * cause null means no outage.
 */
public class StarlinkDish extends HttpStandIn {
	public volatile long uptimeS = 5400;
	public volatile double popPingLatencyMs = 31.5;
	public volatile int gpsSats = 12, firstPopPing = 12;
	public volatile boolean gpsValid = true;
	public volatile String cause = null;
	public volatile int pageRequests = 0;

	public StarlinkDish() throws IOException {
	}

	/** The host:port Global.StarlinkHost takes. */
	public String host() {
		return "127.0.0.1:" + port();
	}

	protected byte[] answer(HttpExchange x) {
		if (!x.getRequestURI().getPath().equals("/sl-status.txt")) {
			pageRequests++;
			return "<html>dish</html>".getBytes(StandardCharsets.UTF_8);
		}
		String s = "{\n  \"deviceState\": {\n    \"uptimeS\": \"" + uptimeS + "\"\n  },\n"
				+ (cause == null ? "" : "  \"outage\": {\n    \"cause\": \"" + cause + "\",\n    \"durationNs\": \"1000\"\n  },\n")
				+ "  \"gpsStats\": {\n    \"gpsValid\": " + gpsValid + ",\n    \"gpsSats\": " + gpsSats + "\n  },\n"
				+ "  \"popPingLatencyMs\": " + popPingLatencyMs + ",\n  \"firstPopPing\": " + firstPopPing + "\n}\n";
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
