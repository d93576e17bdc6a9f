/*
 * Fetches short broadcast messages over HTTP and shows them one at a time through the menu state.
 * load checks for a connected Wi-Fi network and reads the app's version name and the device model.
 * Only while the menu state holds no messages, it starts a background task that downloads a
 * properties file and stores its values in state().broadcasts. Each update call counts down and
 * periodically publishes the next message in state.menuBroadcast, and unload cancels a running
 * download.
 */
package org.fenlarix.madvolley.menu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Updatable;

public class BroadcastReceiver extends Component<MenuState> implements Updatable
	{
	/**
	 * Joins the base URL and the language code with an underscore; e.g. base news and language de
	 * give news_de, to which loadMessages appends .php and the query.
	 */
	public static final String FORMAT_LOCALE_URL = "%s_%s";
	/**
	 * Counts update calls until the next message; starting at 0 shows one on the first call, and
	 * each reset to 150 then gives a new message every 151 calls.
	 */
	private int delay;
	
	private class BroadcastMessageReceiverTask extends AsyncTask<String, Void, Void>
		{
		private DefaultHttpClient httpClient;
		
		public BroadcastMessageReceiverTask()
			{
			httpClient = new DefaultHttpClient();
			}
		
		@Override
		protected Void doInBackground(String... params)
			{
	        String url = null;
	        String version = null;
	        String model = null;
	        Properties p = null;
	        Locale locale = Locale.getDefault();
	        
			// Parameters arrive in the order url, version, model as passed by load; missing
			// trailing ones stay null and become empty query values.
			if (params.length >= 1)
	        	{
	        	url = params[0];
	        	
	        	if (params.length >= 2)
	        		version = params[1];
	        	if (params.length >= 3)
	        		model = params[2];
        		// The language page is tried first; a thrown error or a non-200 reply (null from
        		// loadMessages) falls back to the plain URL below, unless the task was cancelled
        		// meanwhile.
        		try
					{
					String u = String.format(BroadcastReceiver.FORMAT_LOCALE_URL, url, locale.getLanguage());
					p = loadMessages(u, version, model);
					}
				catch (Exception e)
					{
					Log.e(Constants.LOG_TAG, "Could not query messages for " + locale, e);
					}
				finally
					{
					if (isCancelled())
						return null;
					}
				if (p == null)
					{
					try
						{
						p = loadMessages(url, version, model);
						}
					catch (Exception e)
						{
						Log.e(Constants.LOG_TAG, "Could not query messages", e);
						}
					}
        		if (p != null)
        			setMessages(p);
	        	}
			else
				Log.w(Constants.LOG_TAG, "No url specified");
			return null;
			}
		
		@Override
		protected void onCancelled()
			{
			super.onCancelled();
			// Closing the client's connections here keeps a cancelled request from holding them.
			httpClient.getConnectionManager().shutdown();
			}
		
		@Override
		protected void onPostExecute(Void result)
			{
			super.onPostExecute(result);
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
			}
		
		/**
		 * @param url url without suffix or version and model parameters
		 */
		private Properties loadMessages(String url, String version, String model) throws Exception
			{
			Properties	result	= null;
			// E.g. url news_de with version a and model b builds news_de.php?v=a&m=b; a null
			// version or model leaves its value empty.
			String		query	= url + ".php?v=" + (version == null	? "" : version) +
								  "&m=" + (model == null				? "" : model);
    		HttpGet		get		= new HttpGet(query);
    		HttpResponse resp	= null;
    		InputStream	in		= null;
    		
    		try
    			{
    			resp = httpClient.execute(get);
    			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    				{
    				in = resp.getEntity().getContent();
    				result = new Properties();
        			result.load(in);
    				}
    			else
    				{
    				// releases the connection, which the fallback request needs
    				EntityUtils.consume(resp.getEntity());
    				result = null;
    				}
				}
    		catch (Exception e)
				{
				throw e;
				}
    		finally
				{
    			try
					{
    				// The stream is closed in every case, and a close failure is ignored so it
    				// cannot replace the result.
    				if (in != null)
    					in.close();
					}
    			catch (IOException e)
					{
					}
				}
			return result;
			}
		}
	
	private BroadcastMessageReceiverTask task;
	
	@Override
	public void load(Context context)
		{
		boolean connect;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo an = cm.getActiveNetworkInfo();
		
		// Messages are fetched only on a connected Wi-Fi network; with no active network or
		// another type, connect stays false.
		if (an == null)
			connect = false;
		else
			connect = an.getType() == ConnectivityManager.TYPE_WIFI && an.isConnected();
		
		// CURRENT VERSION
		String version = null;
		PackageManager pm = context.getPackageManager();
		try
			{
			PackageInfo pi = pm.getPackageInfo(Constants.PACKAGE_NAME, 0);
			if (pi != null)
				version = pi.versionName;
			}
		catch (PackageManager.NameNotFoundException e)
			{
			Log.e(Constants.LOG_TAG, "Could not query version", e);
			}
		
		// USER MODEL
		String model = null;
		Properties p = new Properties();
		try
			{
			// The model is read from the system build.prop; any read failure leaves it null, and a
			// found value is URL-encoded to fit the query.
			try (FileInputStream in = new FileInputStream("/system/build.prop"))
				{
				p.load(in);
				}
			model = (String)p.get("ro.product.model");
			if (model != null)
				model = URLEncoder.encode(model);
			}
		catch (Exception e1)
			{
			}
		
		// Because this runs only while broadcasts is null, messages already in this state are not
		// downloaded again.
		if (connect && state().broadcasts == null)
			{
			task = new BroadcastMessageReceiverTask();
			task.execute(context.getString(R.string.broadcastMessagesUrl), version, model);
			}
		}
	
	@Override
	public void unload()
		{
		if (task != null)
			{
			try
				{
				task.cancel(true);
				}
			catch (Exception e)
				{
				Log.e(Constants.LOG_TAG, "Could not stop broadcast receiver", e);
				}
			}
		}
	
	@Override
	public void update()
		{
		if (delay > 0)
			--delay;
		else
			{
			delay = 150;
			nextBroadcast(state());
			}
		}
	
	protected void setMessages(Properties properties)
		{
		if (properties != null)
			{
			// Properties is a hashtable, so values come out in hash order rather than file order,
			// and the keys are dropped.
			int i = 0, c = properties.size();
			String[] msgs = new String[c];
			for (Object object : properties.values())
				msgs[i++] = (String)object;
			state().broadcasts = msgs;
			}
		}
	
	private void nextBroadcast(MenuState state)
		{
		String[] msgs = state.broadcasts;
		int count = msgs == null ? 0 : msgs.length;
		if (count > 0)
			{
			// With 3 messages, pointer 2 advances to 3 and wraps to 0; a negative pointer also
			// resets to 0.
			state.broadcastPointer++;
			if (state.broadcastPointer >= count || state.broadcastPointer < 0)
				state.broadcastPointer = 0;
			// The message goes in the second slot with the first left empty; with no messages the
			// broadcast is cleared.
			state.menuBroadcast = new String[] { "", msgs[state.broadcastPointer] };
			}
		else
			state.menuBroadcast = null;
		}
	}
