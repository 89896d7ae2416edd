/*
 * Runs background threads that feed Starlink dish status and a simulated GPS signal into shared
 * Global fields. ProcessStarlink polls every 2 seconds: it downloads a status text file from
 * Global.StarlinkHost into the Downloads folder, resets the Global.sl* fields to placeholders, and
 * then fills them from matching lines of that file. ProcessGpsSimulator keeps the GPS flags set
 * and calls Gps.ProcessGpsEvent every 100 ms. ReadStarlinkDebug reads the dish debug page on the
 * calling thread, and the other two methods issue one HTTP GET each on a new thread. No method
 * stops its thread from outside, so each call starts another one.
 */
package VelreLia.Main;

import android.os.Environment;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Starlink {

    public static void ProcessGpsSimulator() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Loops for the life of the process; the flags are set again on every pass, and an
                // interrupt is only printed, not treated as a stop signal.
                while (true) {

                    Global.GpsActive = true;
                    Global.GpsStarted = true;
                    // Called with first argument 99, a null object and every numeric field zero.
                    Gps.ProcessGpsEvent(99, null, 0d, 0d, 0d, 0d, 0d, 0, 0);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Shared between the download step and the parse step of the polling loop, and static, so
     * every polling thread writes the same path.
     */
    static String fn = "";
    static String fn2 = "";

    public static void ProcessStarlink() {
        Thread thread = new Thread(new Runnable() {
            public void run() {

                while (true) {
                    try {
                        // The 2-second wait comes before each download, so the first status
                        // arrives about 2 seconds after the thread starts.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    InputStream input = null;
                    OutputStream output = null;
                    try {

                        // The file is overwritten on each pass, so parsing always sees the latest
                        // download.
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                        URL url = new URL("http://" + Global.StarlinkHost + "/sl-status.txt");
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        connection.getContentLength();

                        input = new BufferedInputStream(url.openStream());
                        fn = path.getAbsolutePath() + "/sl-status.txt";
                        output = new FileOutputStream(fn);

                        byte[] data = new byte[1024];
                        int count;

                        // Copies the response in 1 KB chunks until read returns -1 at end of
                        // stream.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (output != null) output.close();
                            if (input != null) input.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        // Returning leaves run, so one failed download ends this polling thread
                        // for good and the Global fields keep their last values.
                        return;
                    }

                        // Each pass starts from placeholders, so a value missing from this
                        // download shows as dashes instead of the previous reading.
                        Global.slFirstPing = "--";
                        Global.slOutageCause = "---";
                        Global.slGpsSats = "--";
                        Global.slGpsValid = "--";
                        Global.slGpsValidTime = "--";
                        Global.slUpTimeS = "--";
                        Global.slPing = "--";

                    File file = new File(fn);
                    if(file.exists()) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        BufferedReader fbufin = new BufferedReader(new InputStreamReader(fis));
                        String tline = "";
                        try {
                            // This first line is never matched: the loop below reads the next line
                            // before testing it.
                            tline = fbufin.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        boolean stat_found = false;
                        boolean cause_found=false;

                        while (tline != null) {
                            try {
                                tline = fbufin.readLine();
                                if (tline != null) {

                                    if (tline.contains("\"uptimeS\"")) {
                                        stat_found=true;
                                        // Takes everything after the colon and one space, e.g. a
                                        // line such as "uptimeS": 5400, yields 5400, with the
                                        // trailing comma kept.
                                        Global.slUpTimeS = tline.substring(tline.indexOf(":") + 2);
                                    }
                                    if (tline.contains("\"popPingLatencyMs\""))
                                        Global.slPing = tline.substring(tline.indexOf(":") + 2);
                                    // Runs on every line, not only the ping line, but once the
                                    // value has no dot it changes nothing; e.g. 31.5, becomes 31.
                                    if (Global.slPing.contains("."))
                                        Global.slPing = Global.slPing.substring(0, Global.slPing.indexOf("."));
                                    if (tline.contains("\"cause\"")) {
                                        Global.slOutageCause = tline.substring(tline.indexOf(":") + 2);
                                        // Strips quotes and commas, e.g. "BLOCKED", becomes
                                        // BLOCKED.
                                        Global.slOutageCause = Global.slOutageCause.replaceAll("\"", "");
                                        Global.slOutageCause = Global.slOutageCause.replaceAll(",", "");
                                        cause_found=true;
                                    }
                                    if (tline.contains("\"firstPopPing\""))
                                        Global.slFirstPing = tline.substring(tline.indexOf(":") + 2);
                                    if (tline.contains("\"gpsSats\"")) {
                                        Global.slGpsSats = tline.substring(tline.indexOf(":") + 2);
                                        Global.slGpsSats = Global.slGpsSats.replaceAll(",", "");
                                    }
                                    if (tline.contains("\"gpsValid\"")) {
                                        // A true or false value goes to slGpsValid, and any other
                                        // value under the same key goes to slGpsValidTime.
                                        if (tline.contains("true") || tline.contains("false"))
                                            Global.slGpsValid = tline.substring(tline.indexOf(":") + 2);
                                        else
                                            Global.slGpsValidTime = tline.substring(tline.indexOf(":") + 2);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A download that has an uptime line but no cause line is reported as
                        // Online, while a file with neither keeps the placeholder.
                        if(stat_found && !cause_found) Global.slOutageCause="Online";
                    }
                }
            }
        });
        thread.start();
    }



    public static void ProcessStarlinkxxx() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet("http://www.gpsmaps.example/default.html");
                try {

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = client.execute(get, responseHandler);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }});
        thread.start();
    }



    static void ReadStarlinkDebug() {

        // Allows network access on whatever thread calls this, including the UI thread, because
        // the read below is synchronous.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        BufferedReader in = null;
        URL starlink;
        try {
            starlink = new URL(Global.StarlinkDishUrl + "/debug");
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            starlink=null;
        }
        try {
            in = new BufferedReader(new InputStreamReader(starlink.openStream()));
        } catch (IOException e1) {
            e1.printStackTrace();
            // Nothing to read from an unreachable dish.
            return;
        }

        String content="";
        try {
            String inputLine;
            // Lines are joined with no separator, and the text is collected only into a local
            // variable.
            while ((inputLine = in.readLine()) != null)
                content+=inputLine;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void GetStarlinkData() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                // Requests the dish URL itself, on its own thread; BasicResponseHandler raises an
                // exception for error status codes, which is only printed.
                HttpGet get = new HttpGet(Global.StarlinkDishUrl);
                try {

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = client.execute(get, responseHandler);
                    if(response.length()>0) response+="v";


                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
