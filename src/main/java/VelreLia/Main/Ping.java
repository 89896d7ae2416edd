/*
 * Checks network reachability and throughput. ping(URL, Context) times a DNS lookup and a TCP
 * connect into a Ping result, while ping(name, port) reports only whether a connection succeeds.
 * TestDownload runs on a background thread: it checks the speed-test host, then downloads from
 * Global.SpeedTestUrl, updating Global.InternetMbps and Global.InternetOK as it goes.
 */
package VelreLia.Main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

public class Ping
{
	/**
	 * Type name of the active network. Stays "NO_CONNECTION" when no network is connected.
	 */
	public String net  = "NO_CONNECTION";
	public String host = "";
	public String ip   = "";
	/**
	 * Integer.MAX_VALUE means the time was not measured.
	 */
	public int    dnsMs = Integer.MAX_VALUE;
	public int    connectMs = Integer.MAX_VALUE;
	
	/**
	 * Times the DNS lookup (dnsMs) and the TCP connect (connectMs) in milliseconds. Any exception leaves
	 * host, ip and the times at their defaults. A URL without an explicit port is timed on its
	 * protocol's default port.
	 */
	public static Ping ping(URL url,Context con)
	{
		Ping result = new Ping();
		if(isNetworkConnected(con))
		{	  
		  String ip=null;
		  result.net=getNetworkType(con);
		  try
		   {
		    long t1 = System.currentTimeMillis();
		    ip = InetAddress.getByName(url.getHost()).getHostAddress();
		    long t2 = System.currentTimeMillis();
		    // The socket is opened only to time the connect and is closed at once. Connecting to
		    // the resolved IP keeps DNS time out of connectMs.
		    new Socket(ip,url.getPort()==-1 ? url.getDefaultPort() : url.getPort()).close();
		    long t3 = System.currentTimeMillis();
		    result.dnsMs=(int)(t2-t1);
		    result.connectMs=(int)(t3-t2);
		    result.host=url.getHost();
		    result.ip=ip;
		   }
		   catch (Exception e)
		   {
		   }
	    }
		return result;
	}
	
	public static boolean isNetworkConnected(Context con)
	{
	    ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // True when an active network exists and is connected or connecting.
	    if ((ni != null) && ni.isConnectedOrConnecting()) return true;
	    return false;
	}
	
	public static String getNetworkType(Context con)
	{
	    ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if(ni != null) return ni.getTypeName();
	    // Returns null when there is no active network.
	    return null;
	}
	
	/**
	 * Returns true only when the bytes read equal the reported content length. A length of -1 or
	 * reading more than 6,000,000 bytes gives false. The rate is 8*bytes/seconds/1e6, so 2,000,000
	 * bytes in 4 s gives 4 Mbps.
	 */
	private static boolean DownloadFile(String... Url)
	{
      long total = 0;
	  int fileLength=0;
	  
	  // Reset first, so readers see 0 until the first chunk arrives.
	  Global.InternetMbps=0;
	  Global.InternetOK=true;
	  InputStream input = null;
	  try 
		  {
	        URL url = new URL(Url[0]);
	        URLConnection connection = url.openConnection();
	        connection.connect();
	        fileLength = connection.getContentLength();
	        input = new BufferedInputStream(url.openStream());
	        byte data[] = new byte[2048];
	        int count;
	        long TimeStart=System.currentTimeMillis();
	        while ((count = input.read(data)) != -1) 
		        {
	        	      total += count;
	        	      long Time=System.currentTimeMillis();
	        	      double Second=(Time-TimeStart)*0.001;
	        	      Global.InternetMbps=8*((double)total)/Second/1000/1000;
	        	      if(total <= 6*1000*1000) continue;
	        	      break;
	            }
	        input.close();
	        long Time=System.currentTimeMillis();
	        double Second=(Time-TimeStart)*0.001;
	        Global.InternetMbps=8*((double)total)/Second/1000/1000;
		  } 
	  catch (Exception e) 
		  {
		     // Any failure clears InternetOK.
		     Global.InternetOK=false;
		     return false;
		  }
	  finally
		  {
		     try { if (input != null) input.close(); }
		     catch (IOException e) { }
		  }
	  if(total == fileLength) return true;
	  return false;
	}
	
	public static void TestDownload()
	{
	// Network calls run off the caller's thread.
	Thread thread = new Thread(new Runnable() 
	  {
        @Override
        public void run()
	       {
            // The download runs only after the host accepts a connection.
            Global.InternetOK = ping(Global.SpeedTestHost, Global.SpeedTestPort);
            if (Global.InternetOK == true) DownloadFile(Global.SpeedTestUrl);
           }
	  });
	  thread.start();  
	}
	
	public static boolean ping(String name,int port)
	{
		Socket socket=new Socket();
		boolean res=true; 
		try 
		 {
          // No timeout is passed, so the connect waits as long as the socket's default allows.
          socket.connect(new InetSocketAddress(name,port));
         }
		catch (IOException ex) { res=false; } finally
		 {
          try { socket.close(); }
          catch (IOException ex) {
          }
		 }
		return res;
	}
}
