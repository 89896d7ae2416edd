package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the update server (Global.UpdateUrl): serves velrelia1-version.txt (the version lines: line 0 the
 * newest version, then what's new, "########", the change log) and velrelia1-release.apk.
 */
public class UpdateServer extends HttpStandIn {
	public volatile String versionLines = "";
	public volatile byte[] apk = new byte[0];

	public UpdateServer() throws IOException {
	}

	/** The base Global.UpdateUrl takes: http://127.0.0.1:port/ */
	public String base() {
		return url() + "/";
	}

	protected byte[] answer(HttpExchange x) {
		String p = x.getRequestURI().getPath();
		if (p.equals("/velrelia1-version.txt")) return versionLines.getBytes(StandardCharsets.UTF_8);
		return p.equals("/velrelia1-release.apk") ? apk : null;
	}
}
