package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the upload server (Global.UploadUrl): keeps the body of every POST it receives and answers "OK". */
public class UploadServer extends HttpStandIn {
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();

	public UploadServer() throws IOException {
	}

	protected byte[] answer(HttpExchange x) throws IOException {
		if (!x.getRequestMethod().equals("POST")) return null;
		received.add(x.getRequestBody().readAllBytes());
		return "OK".getBytes();
	}
}
