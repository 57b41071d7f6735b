/*
 * Resolves a video page into stream URLs in up to three qualities. buildInfoUrl reads the page's
 * embedded videoInfo object and builds an info request URL from its id. parseVideoList fetches
 * that URL, ranks the stream entries by type, stores each under a mode bit in CacheManager and
 * adds the URL for the chosen mode to urls. checkReadyFor runs both steps in that order, with
 * retries.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Site56Parser extends RequestBase {

    private void parseVideoList(final String url, int mode) {
        // Cleared first so values from an earlier call never leak into this result.
        this.mode = 0;
        availableModes = 0;
        try {
            String result = downloadPage(url, 15000);
            // The request URL names a callback, so only the JSON object inside the reply is
            // parsed.
            result = extractJsonBlock(result);
            final JSONObject ob = new JSONObject(result);
            JSONArray array = ob.getJSONArray("df");
            String url520p = null;
            String url720p = null;
            String url350p = null;
            String video720p = null;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // An entry without type or url throws here and is skipped; a later entry of the
                // same type overwrites an earlier one.
                try {
                    String type = obj.getString("type");
                    String u = obj.getString("url");
                    if (u == null || u.length() <= 0)
                        continue;
                    if ("qqvga".equalsIgnoreCase(type)) {
                        url720p = u;
                        continue;
                    }
                    if ("qvga".equalsIgnoreCase(type)) {
                        url520p = u;
                        continue;
                    }
                    if ("vga".equalsIgnoreCase(type)) {
                        url350p = u;
                        continue;
                    }
                    if ("wvga".equalsIgnoreCase(type)) {
                        video720p = u;
                        continue;
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
            // Each add(0, ...) pushes to the front, so the order is qqvga, qvga, vga, wvga. qqvga
            // is only added when fewer than three others exist, so the list never exceeds three;
            // with all four types it is [qvga, vga, wvga].
            List<String> array1 = new ArrayList<String>();
            if (video720p != null) {
                array1.add(0, video720p);
            }
            if (url350p != null) {
                array1.add(0, url350p);
            }
            if (url520p != null) {
                array1.add(0, url520p);
            }
            if (url720p != null) {
            	if (array1.size() < 3)
            		array1.add(0, url720p);
            }
            int count = array1.size();
            if (count == 0) {
                ready = false;
                return;
            }
            // mode bits: 1, 2 and 4 map to the first, second and third entry
            if (count >= 3) {
                availableModes |= 4;
                availableModes |= 2;
                availableModes |= 1;
                CacheManager.putUrl(this.url, availableModes, 1, array1.get(0));
                CacheManager.putUrl(this.url, availableModes, 2, array1.get(1));
                CacheManager.putUrl(this.url, availableModes, 4, array1.get(2));
            } else if (count >= 2) {
                availableModes |= 2;
                availableModes |= 1;
                CacheManager.putUrl(this.url, availableModes, 1, array1.get(0));
                CacheManager.putUrl(this.url, availableModes, 2, array1.get(1));
            } else {
                availableModes |= 1;
                CacheManager.putUrl(this.url, availableModes, 1, array1.get(0));
            }
            selectMode(mode);
            // Bit 1, 2 or 4 picks the list entry that was cached under the same bit.
            if (this.mode == 1) {
                urls.add(array1.get(0));
            } else if (this.mode == 2) {
                urls.add(array1.get(1));
            } else if (this.mode == 4) {
                urls.add(array1.get(2));
            }
            ready = true;
        } catch (Exception e) {
            // Any failure, including a missing df array, leaves ready false so checkReadyFor tries
            // again.
            ready = false;
        }
    }

    /**
     * Returns null when the videoInfo marker is absent, the id is empty, or the download or parse
     * fails.
     */
    private String buildInfoUrl(final String url) {
        String code = null;
        final String format = "http://vxml.56.com/h5json/%s/?src=m&callback=jsonp_dfInfo";
        try {
            String result = downloadPage(url, 15000);
            int index = result.indexOf("var videoInfo =");
            if (index >= 0) {
                result = result.substring(index);
                result = extractJsonBlock(result);
                JSONObject ob = new JSONObject(result);
                code = ob.getString("id");
                if (code.length() != 0) {
                    code = String.format(format, code);
                } else {
                    code = null;
                }
            }
        } catch (Exception e) {
            code = null;
        }
        return code;
    }

    @Override
    public boolean checkReadyFor(int mode) {
        reset();
        this.ready = false;
        Log.i("56", "[doRequest] mSourceUrl : [" + url + "]");
        try {
        	String u = null;
        	int i = 0;
        	// At most four attempts, as i climbs from 0 to 3 before the break.
        	while ( (u = buildInfoUrl(this.url)) == null) {
				if (i >= 3)
					break;
				i++;
			}
            if (u == null) {
                ready = false;
                return ready;
            }
            i = 0;
            while (true) {
            	// Repeats until ready is set; the check runs after each call, so there are at most
            	// four calls.
            	parseVideoList(u, mode);
            	if (ready || i >= 3) {
            		break;
            	}
				i++;
            }
        } catch (Exception e) {
            Log.e("56", "[doRequest] connectUrl error url = " + this.url);
            Log.e("56", "[doRequest] connectUrl error : " + e.toString());
            e.printStackTrace();
        }
        return ready;
    }

}
