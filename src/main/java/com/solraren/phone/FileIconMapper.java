/*
 * Maps file extensions to drawable resource ids for file-list icons. A static table is filled once
 * at class load with lowercase, dot-prefixed keys, and several extensions share one icon. A name
 * lookup lowercases the file name and cuts out its last extension. An extension lookup falls back
 * to the generic file icon for anything missing or unknown.
 */
package com.solraren.phone;

import java.util.HashMap;
import java.util.Map;

public class FileIconMapper {
	/**
	 * Keys include the leading dot and are all lowercase; callers that bypass getIconForFileName
	 * must match that form.
	 */
	public static Map<String, Integer> iconByExtension = new HashMap<String, Integer>();

	static {
		// Office variants such as .doc/.docx and .ppt/.pptx share an icon, and archive, image,
		// audio and video formats each collapse onto one drawable.
		iconByExtension.put(".pdf", Integer.valueOf(R.drawable.file_explorer_pdf));

		iconByExtension.put(".txt", Integer.valueOf(R.drawable.file_explorer_txt));

		iconByExtension.put(".apk", Integer.valueOf(R.drawable.file_explorer_apk));

		iconByExtension.put(".doc", Integer.valueOf(R.drawable.file_explorer_doc));

		iconByExtension.put(".docx", Integer.valueOf(R.drawable.file_explorer_doc));

		iconByExtension.put(".xls", Integer.valueOf(R.drawable.file_explorer_xls));

		iconByExtension.put(".xlsx", Integer.valueOf(R.drawable.file_explorer_xls));

		iconByExtension.put(".vsd", Integer.valueOf(R.drawable.file_explorer_vsd));

		iconByExtension.put(".vsdx", Integer.valueOf(R.drawable.file_explorer_vsd));

		iconByExtension.put(".ppt", Integer.valueOf(R.drawable.file_explorer_ppt));

		iconByExtension.put(".pptx", Integer.valueOf(R.drawable.file_explorer_ppt));

		iconByExtension.put(".vcf", Integer.valueOf(R.drawable.file_explorer_vcf));

		iconByExtension.put(".vcfx", Integer.valueOf(R.drawable.file_explorer_vcf));

		iconByExtension.put(".html", Integer.valueOf(R.drawable.file_explorer_html));

		iconByExtension.put(".htm", Integer.valueOf(R.drawable.file_explorer_html));

		iconByExtension.put(".shtml", Integer.valueOf(R.drawable.file_explorer_html));

		iconByExtension.put(".mht", Integer.valueOf(R.drawable.file_explorer_html));

		iconByExtension.put(".zip", Integer.valueOf(R.drawable.file_explorer_zip));

		iconByExtension.put(".rar", Integer.valueOf(R.drawable.file_explorer_zip));

		iconByExtension.put(".7z", Integer.valueOf(R.drawable.file_explorer_zip));

		iconByExtension.put(".tar", Integer.valueOf(R.drawable.file_explorer_zip));

		iconByExtension.put(".gz", Integer.valueOf(R.drawable.file_explorer_zip));

		iconByExtension.put(".iso", Integer.valueOf(R.drawable.file_explorer_zip));

		iconByExtension.put(".jpg", Integer.valueOf(R.drawable.file_explorer_image));

		iconByExtension.put(".jpeg", Integer.valueOf(R.drawable.file_explorer_image));

		iconByExtension.put(".bmp", Integer.valueOf(R.drawable.file_explorer_image));

		iconByExtension.put(".png", Integer.valueOf(R.drawable.file_explorer_image));

		iconByExtension.put(".tiff", Integer.valueOf(R.drawable.file_explorer_image));

		iconByExtension.put(".gif", Integer.valueOf(R.drawable.file_explorer_image));

		iconByExtension.put(".mp3", Integer.valueOf(R.drawable.file_explorer_music));

		iconByExtension.put(".wav", Integer.valueOf(R.drawable.file_explorer_music));

		iconByExtension.put(".wma", Integer.valueOf(R.drawable.file_explorer_music));

		iconByExtension.put(".ogg", Integer.valueOf(R.drawable.file_explorer_music));

		iconByExtension.put(".mp4", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".avi", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".mpg", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".mpeg", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".mkv", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".ts", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".flv", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".f4v", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".wmv", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".rmvb", Integer.valueOf(R.drawable.file_explorer_movie));

		iconByExtension.put(".rm", Integer.valueOf(R.drawable.file_explorer_movie));
	}

	/**
	 * Lookup is exact and case-sensitive: ".pdf" finds the pdf icon, but ".PDF" passed here
	 * directly misses and gets the generic file icon, as do null and "".
	 */
	public static Integer getIconForExtension(String ext) {
		if ((ext == null) || (ext.length() == 0))
			return Integer.valueOf(R.drawable.file_explorer_file);
		Integer resId = iconByExtension.get(ext);
		if (resId == null)
			resId = Integer.valueOf(R.drawable.file_explorer_file);
		return resId;
	}

	/**
	 * Lowercases first, then keeps everything from the last dot on: "Report.Final.PDF" gives
	 * ".pdf", "data.tar.gz" gives ".gz" (archive icon), "README" gives "" and "notes." gives ".",
	 * and both of the last fall back to the generic icon. The Integer result is unboxed to int.
	 */
	public static int getIconForFileName(String name) {
		String check = name.toLowerCase();
		String ext = "";
		if (check.contains(".")) {
			ext = check.substring(check.lastIndexOf("."));
		}
		return getIconForExtension(ext);
	}

}
