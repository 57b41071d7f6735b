package com.solraren.video;

import android.util.Base64;
import android.util.Log;

import com.solraren.common.UrlParams;

import java.text.SimpleDateFormat;

public class LanvitiaSource extends RequestBase {

  @Override
  public boolean checkReadyFor(int type) {
    availableModes = 0;
    reset();
    String surl = null;
    String mediaUrl = null;
    Log.i("mmmmmmtest", "[doRequest] mSourceUrl : [" + url + "]");
    try {
      String channelNo = getQueryParam("channel", url);
      String durationStr = getQueryParam("back", url);
      String forced = getQueryParam("purl", url);
      // A missing "back" parameter defaults to "180". A missing "purl" leaves realPlayUrl null,
      // and that null is passed to setForcedUrl.
      String duration = (durationStr == null ? "180" : durationStr);
      String realPlayUrl = (forced == null ? forced : new String(
              Base64.decode(forced, 0)));

      // getYear() counts from 1900. The server time is fetched only while the stored clock reads
      // below 113. If fetching or parsing fails, the stored time is kept.
      if(UrlParams.getCurrentDate().getYear() < 113) {
        // 获取时间
        try {
          surl = System.getProperty("clock.url", "http://v.lanvitia-tech.com/uvs/mikan/getdatetime");
          surl = downloadPage(surl, 10000);
          surl = surl.replace("CST", "").trim();
          SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          UrlParams.setCurrentDate(df.parse(surl));
        } catch(Exception e) {
        }
      }

      // The running proxy session is stopped before the forced URL is set and the new play URL is
      // built from channel and duration.
      PlayProxyServer.getInstance().stopCurrentSession();
      PlayProxyServer.getInstance().setForcedUrl(realPlayUrl);
      mediaUrl = PlayProxyServer.getInstance().buildPlayUrl(channelNo, duration);

      Log.i("mmmmmmtest", "[doRequest] playUrl : [" + mediaUrl + "]");
      int ret = 2;
      availableModes = ret;
      selectMode(type);
      urls.add(mediaUrl);
      ready = true;
      return super.checkReadyFor(type);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return ready;
  }

}
