package com.welvaRen.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AJHttpTask extends AJTask<String> {
	private String url = null;
	
	public AJHttpTask(AJTaskListener _listener,String _url)
	{
		super(_listener);
		url = _url;
	}

	/**
	 * Reads the whole response as text. readLine drops the line breaks, so a multi-line body comes
	 * back joined into one line.
	 */
	@Override
	public String get() throws Exception{
		// Whitespace around the address is trimmed before parsing.
		URL url_target = new URL(url.trim());
		HttpURLConnection connection = (HttpURLConnection)url_target.openConnection();
		try {
			connection.setDoInput(true);
			String temp_string = null;
			InputStream inputStream = connection.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputReader);
			StringBuffer sb = new StringBuffer();
			while ((temp_string = reader.readLine()) != null)
			{
				sb.append(temp_string);
			}
			String result = sb.toString();  
			if(inputReader != null)
				inputReader.close();
			if(reader != null)
				reader.close();
			if(inputStream != null)
				inputStream.close();
			if(connection != null)
				connection.disconnect();
			return result;
		} catch (Exception e) {
			// An error status or a failed read lets the connection go with its stream.
			connection.disconnect();
			throw e;
		}
	}
}
