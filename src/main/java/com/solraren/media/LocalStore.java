/*
 * Base class for the stores: each subclass gets a file in the app's cache directory, named by its
 * key, and overrides load, flush and clear, which do nothing here. writeFile replaces the file's
 * contents with a string. readFile returns the file's lines joined without line breaks, or null
 * when the file is missing or reading fails. Both swallow I/O errors.
 */
package com.solraren.media;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class LocalStore {

	protected Context context;
	protected String filePath;

	public LocalStore(Context context, String key) {
		this.context = null;
		this.filePath = null;
		
		this.context = context;
		this.filePath = this.context.getCacheDir().getAbsolutePath() + "/"
				+ key;
	}

	public void load() {
	}

	public void flush() {
	}

	public void clear() {
	}

	protected void writeFile(String str)
	{
		File file = new File(this.filePath);
		try {
			if(!file.exists())
			{
				file.createNewFile();
			}
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			try {
				out.write(str);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}
	
	protected String readFile()
	{
		File file = new File(filePath);
		try
		{
			if(file.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line, str = "";
				try {
					while ((line = in.readLine()) != null)
					{
						// Line breaks are dropped, so the joined text only parses as intended when
						// its content does not depend on them, as with the JSON the stores write.
						str += line;
					}
				} finally {
					in.close();
				}
		        return str;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
}
