/*
 * Stateless static helpers that each wrap one Android platform call. They read a key-to-text XML
 * resource into a map, open a URL in a view intent, read total memory in megabytes from
 * /proc/meminfo, and check whether a package is installed. Three of them catch their failure and
 * return a default instead: a partly filled or empty map, 0, or false. openWebSite passes any
 * failure from startActivity on to the caller.
 */
package com.lorvelin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Common
{
	private static final String TAG = "Common";

	/**
	 * Reads an xml resource of the form <map><entry key="...">value</entry></map>.
	 */
	public static Map<String, String> getHashMapResource(Context context, int resourceId)
	{
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		try
		{
			// Walks every parser event until the end of the document. nextText() moves the parser
			// past the entry's end tag, so the loop's next() carries on from there. A repeated key
			// replaces the earlier value. An entry without a key attribute is stored under a null
			// key, which HashMap accepts.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equals("entry"))
				{
					String key = parser.getAttributeValue(null, "key");
					map.put(key, parser.nextText());
				}
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			// On a parse or read error the map keeps the entries read before the error and is
			// returned as it is.
			Log.e(TAG, "Cannot read resource " + resourceId, e);
		}
		finally
		{
			// Closing in finally releases the resource parser on success and on error alike.
			parser.close();
		}
		return map;
	}

	public static void openWebSite(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Total memory in megabytes from /proc/meminfo, or 0 when it cannot be read.
	 */
	public static long getTotalMemory()
	{
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
		{
			// The first line reads "MemTotal:  <n> kB".
			String[] fields = reader.readLine().split("\\s+");
			// Example: "MemTotal:  2048000 kB" splits into ["MemTotal:", "2048000", "kB"], and
			// 2048000 / 1024 gives 2000. Integer division drops any remainder below one megabyte.
			return Long.parseLong(fields[1]) / 1024L;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot read total memory", e);
			return 0L;
		}
	}

	public static boolean isApplicationIstalledByPackageName(Context context, String packageName)
	{
		try
		{
			// Only the lookup's success matters here, so flags are 0. An unknown package throws
			// NameNotFoundException, which yields false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
