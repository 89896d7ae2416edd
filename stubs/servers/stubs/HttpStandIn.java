package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Common part of the HTTP stand-ins in this folder (not itself a stand-in): an HTTP server on 127.0.0.1 on a free
 * port. While status is 200 each request gets answer(); a null answer is a 404. Any other status answers every
 * request with that code and no body (a server that answers an error), counted in errors.
 */
public abstract class HttpStandIn implements HttpHandler {
	public volatile int status = 200, errors = 0;
	final HttpServer server;

	protected HttpStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:port (no slash at the end). */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange x) throws IOException {
		byte[] b = status == 200 ? answer(x) : null;
		if (b == null) {
			if (status != 200) errors++;
			x.sendResponseHeaders(status == 200 ? 404 : status, -1);
		} else {
			x.sendResponseHeaders(200, b.length);
			send(x.getResponseBody(), b);
		}
		x.close();
	}

	protected abstract byte[] answer(HttpExchange x) throws IOException;

	protected void send(OutputStream out, byte[] b) throws IOException {
		out.write(b);
	}
}
