/*
 * Pulls a direct download link out of a share page. parseDlink searches the downloaded HTML for
 * the embedded share-data assignment, unescapes the quoted JSON after it and returns the dlink of
 * the first entry with a non-empty fs_id. checkReadyFor retries that search, then publishes the
 * link as the only URL under mode bit 2.
 */
package com.solraren.video;

import android.util.Log;

import org.json.JSONObject;

public class BaiduDiskParser extends RequestBase {

    private static final String _LABLE_4BUFFER_ = "disk.util.ViewShareUtils.viewShareData=";

    /**
     * Returns null when no occurrence of the marker yields a usable entry, or when the download
     * fails.
     */
    private String parseDlink(final String url) {
        try {
            String result = downloadPage(url, 10000);
            String json;
            int index = -1;
            while (true) {
                index = result.indexOf(_LABLE_4BUFFER_);
                if (index < 0) {
                    Log.d("baidu", "unfinded");
                    break;
                }
                try {
                    // Cutting the page past the marker means the next indexOf finds a later
                    // occurrence, so both the continue and the swallowed exception move forward
                    // and the loop ends.
                    result = result.substring(index + _LABLE_4BUFFER_.length());
                    json = extractJsonBlock(result.substring(result.indexOf("\"") + 1));
                    // Undoes string escaping so the embedded JSON text can be parsed.
                    json = json.replace("\\\"", "\"").replace("\\\\/", "/").replace("\\\\\"", "\"");
                    JSONObject obj = new JSONObject(json);
                    String fid = obj.getString("fs_id").trim();
                    if (fid == null || fid.length() == 0) {
                        continue;
                    }
                    return obj.getString("dlink").trim();
                } catch (Exception e) {
                    // malformed block: keep searching the rest of the page
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("baidu", e.toString());
        }
        return null;
    }

    @Override
    public boolean checkReadyFor(int mode) {
        availableModes = 0;
        reset();
        String dlink = null;
        try {
        	int i = 0;
        	// Trace: i goes 0, 1, 2, 3 before the break, so parseDlink runs at most four times.
        	while ( (dlink = parseDlink(url)) == null) {
				if (i >= 3)
					break;
				i++;
			}
            if (dlink == null) {
                ready = false;
                return ready;
            }
            // Set before selectMode so the selection sees mode 2 as the only one offered.
            availableModes = 2;
            selectMode(mode);
            urls.add(dlink);
            ready = true;
            return super.checkReadyFor(mode);
        } catch (Exception e) {
            Log.e("baidu", "[doRequest] connectUrl error url = " + url);
            Log.e("baidu", "[doRequest] connectUrl error : " + e.toString());
            e.printStackTrace();
        }
        return ready;
    }

}
