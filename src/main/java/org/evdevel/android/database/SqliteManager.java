/*
 * Gives the path of a database file under the app's data directory, copying it from assets on
 * first use so later calls reuse the same file.
 */
package org.evdevel.android.database;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SqliteManager {

	/**
	 * 数据库在应用数据目录下的路径 dir/name，不存在时先从 assets 中的 name 复制过去
	 */
	public static String getDataBasePathFromAppDataDir(Context context, String dir, String name) {
		File file = new File(new File(context.getApplicationInfo().dataDir, dir), name);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream in = context.getAssets().open(name);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int length;
				// read returns -1 at end of stream, which ends the loop.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				// A failed copy is only printed, and the path is still returned, possibly to a
				// missing or partial file.
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}
}
