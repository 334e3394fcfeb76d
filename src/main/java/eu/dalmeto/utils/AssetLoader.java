/*
 * Reads a text asset through the given Context into one String, joining its lines with '\n' and
 * adding no trailing newline. It logs and returns null when the asset can't be opened or read.
 */
package eu.dalmeto.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetLoader {

	private static final String ASSETLOADER = "AssetLoader";

	public static String getStringFromAssets(Context act, String filename) {
		String result = null;
		StringBuilder builder = null;

		String line;
		BufferedReader reader = null;

		try {
			builder = new StringBuilder();
			InputStream fIn = act.getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(fIn));
			// The flag puts a separator before every line but the first, so lines "a" and "b" give
			// "a\nb".
			boolean firstLine = true;
			while ((line = reader.readLine()) != null) {
				if (!firstLine)
					builder.append('\n');
				else
					firstLine = false;
				builder.append(line);
			}
			result = builder.toString();
		}

		catch (IOException e) {
			Log.e(ASSETLOADER, "Error opening asset " + filename);
			return null;
		}

		finally {
			// The reader stays null if opening fails, so only a stream that was opened is closed.
			// A close failure is only logged, and the text already built is still returned.
			if (reader != null) {
				try {
					reader.close();

				} catch (IOException e) {
					Log.e(ASSETLOADER, "Error closing asset " + filename);
				}

			}
		}

		return result;
	}
}
