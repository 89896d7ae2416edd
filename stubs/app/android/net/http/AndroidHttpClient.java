package android.net.http;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Stand-in for Android's android.net.http.AndroidHttpClient (part of the org.apache.http.legacy library,
 * which no registry serves). HttpFileUpload only asks it for a client; this hands that on to
 * Apache httpclient 4.5.
 */
public final class AndroidHttpClient
{
	private AndroidHttpClient()
	{
	}

	public static CloseableHttpClient newInstance(String userAgent)
	{
		return HttpClients.custom().setUserAgent(userAgent).build();
	}
}
