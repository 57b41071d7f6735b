/*
 * Lists search results for the KEYWORD extra, one page of 20 at a time. loadNextPage asks
 * requestTask for one page of the search URL. loading blocks a second request while one is in
 * flight, and endReached stops further pages. Poster bitmaps from imageLoader arrive through
 * onBitmapReady and are passed to handler as posterWhat messages. Tapping a row opens
 * ActivityMediaDetailNew for that result.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;
import com.solraren.media.MediaInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示搜索结果
 */
public class ActivityMediaSearchResult extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnBitmapLoadedListener {
    private ImageButton backButton = null;
    private TextView titleView = null;
    private String keyword = null;

    /**
     * Sent as ps in every request.
     */
    private final int pageSize = 20;
    /**
     * Sent as pn; the first request from onCreate uses 0.
     */
    int pageNumber = 0;
    boolean endReached = false;
    boolean loading = false;

    private ImageLoader requestTask = null;
    List<MediaInfo> results = new ArrayList<MediaInfo>();
    private ListView resultList = null;
    SearchResultAdapter resultAdapter = null;

    static final int loadMoreWhat = 0x100;
    static final int posterWhat = 0x101;

    ImageCache imageLoader = null;

    Handler handler = new SearchResultHandler(this);

    private void closeWithAnimation() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_out,
                R.anim.push_right_in);
    }

    final boolean loadNextPage() {
        boolean b = false;
        // A request is sent only when the end is not reached, the activity is not destroyed
        // (requestTask is null after onDestroy) and no request is in flight. Returns true only
        // when a request went out.
        if (!endReached && requestTask != null && !loading) {
            loading = true;
            requestTask.load(handler, buildSearchUrl(), pageNumber, 1);
            b = true;
        }
        return b;
    }

    private String buildSearchUrl() {
        String url = ApiUrls.getSearchMediaUrl();
        String s = keyword;
        try {
            // UTF-8 percent-encoded; if encoding throws, the raw keyword is used.
            s = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
        }
        url = UrlParams.setParam(url, "keyword", s);
        url = UrlParams.setParam(url, "ps", Integer.toString(pageSize));
        url = UrlParams.setParam(url, "pn", Integer.toString(pageNumber));
        return url;
    }

    @Override
    public void onBitmapReady(Integer pos, Bitmap bitmap) {
        // handler is read once into a local, because onDestroy may null the field between the
        // check and the send while callbacks keep arriving.
        final Handler h = handler;
        if (h != null) {
            Message msg = new Message();
            msg.what = posterWhat;
            // arg1 carries pos so the receiver can tell which item the bitmap belongs to.
            msg.arg1 = pos;
            msg.obj = bitmap;
            h.sendMessage(msg);
        } else {
            // Once the activity is destroyed nothing will draw the bitmap, so its memory is freed
            // here.
            bitmap.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            closeWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_media_search_result);

        backButton = (ImageButton) findViewById(R.id.mediaSearchListBack);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.mediaSearchListTitle);

        keyword = this.getIntent().getStringExtra("KEYWORD");
        titleView.setText("《" + keyword + "》"
                + this.getResources().getString(R.string.media_search_result));
        resultList = (ListView) findViewById(R.id.mediaSearchResultList);
        resultAdapter = new SearchResultAdapter(this);
        resultList.setAdapter(resultAdapter);

        resultList.setOnItemClickListener(this);
        requestTask = new ImageLoader();
        requestTask.start();

        imageLoader = new ImageCache(2);
        imageLoader.setListener(this);
        // First page request, with pn 0.
        loadNextPage();
    }

    @Override
    protected void onDestroy() {
        if (requestTask != null) {
            // A null requestTask makes any later loadNextPage call do nothing.
            requestTask.stop();
            requestTask = null;
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // A null handler makes late onBitmapReady calls recycle their bitmaps.
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions outside results are ignored.
        if (position >= 0 && position < results.size()) {
            MediaInfo deliverInfo = results.get(position);
            Intent i = null;
            i = new Intent(this, ActivityMediaDetailNew.class);
            i.putExtra("typeId", deliverInfo.mediaTypeId);
            i.putExtra("mid", deliverInfo.id);
            this.startActivity(i);
        }
    }
}
