package VelreLia.Main;

import android.net.http.AndroidHttpClient;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;

public class HttpFileUpload {
	public static void UploadFile(final String sourceName) {
		// posts the exceptions file to the server on a background thread
		new Thread(new Runnable() {
			public void run() {
				HttpClient client = null;
				try {
					client = AndroidHttpClient.newInstance("MyApp");
					HttpPost post = new HttpPost(Global.UploadUrl);
					FileEntity reqEntity = new FileEntity(new File(Global.sdAppPath + "/Exceptions.txt"), "application/octet-stream");
					post.setEntity(reqEntity);
					client.execute(post);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// the client's connections are released after each upload
					if (client != null)
						client.getConnectionManager().shutdown();
				}
			}
        }).start();	
	}
        
}
