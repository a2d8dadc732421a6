/*
 * Shows one news item fetched from the server by the "did" string passed in the starting intent.
 * onCreate looks up the views, hides the no-data view and calls loadDataView, which posts the id
 * and waits for the listener callbacks. A reply with status 1 fills the title, date and summary
 * text views and hides both the loading and no-data views. A JSON error, any other status or a
 * network failure shows the no-data view instead, and onRefreshAction shows the loading view and
 * posts again.
 */
package com.torranor.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailView extends BaseActivity implements View.OnClickListener {
	private LinearLayout loadingview;
	private LinearLayout nodataview;
	private LayoutInflater inflater;
	private Intent intent;
	private SharedPreferences preferences = null;
	private AbHttpUtil mAbHttpUtil = null;
	private TextView titleView;
	private TextView dateView;
	private TextView descView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetailview);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		inflater = LayoutInflater.from(this);
		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		// The intent is kept so that loadDataView can read "did" again on every retry, not just
		// the first time.
		intent = getIntent();
		ImageView menuImg=(ImageView)findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);

		loadingview = (LinearLayout) findViewById(R.id.loadingview);
		nodataview = (LinearLayout) findViewById(R.id.nodataview);


		// Only the no-data view is hidden here; the loading view keeps its layout visibility until
		// a callback changes it.
		nodataview.setVisibility(View.INVISIBLE);

		titleView = (TextView)findViewById(R.id.newstitle);
		dateView = (TextView)findViewById(R.id.newsdata);
		descView = (TextView)findViewById(R.id.newsdesc);

		// The request starts only after all three text views are found, because onSuccess writes
		// into them.
		loadDataView();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backbtn:
				finish();
				break;
		}
	}
	public void onRefreshAction(View v){
		// The no-data view is hidden and the loading view shown before the new request is sent, so
		// the screen shows loading while it runs.
		nodataview.setVisibility(View.INVISIBLE);
		loadingview.setVisibility(View.VISIBLE);
		loadDataView();
	}
	private void loadDataView() {
		String url = "http://www.app-server.example/app2/app.php/getNewsDetail";
		AbRequestParams params = new AbRequestParams();
		// If the extra is missing, getStringExtra gives null and that null is what is put into the
		// params.
		params.put("did", intent.getStringExtra("did"));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Status 1 shows the item; any other status ends on the no-data view, whose
					// tap retries.
					if(Integer.parseInt(jsonObject.getString("status")) == 1) {
						try {
							// Both views are hidden before any field is read; if a read then
							// fails, the inner catch shows the no-data view again and the text
							// views keep whatever text they had.
							nodataview.setVisibility(View.INVISIBLE);
							loadingview.setVisibility(View.INVISIBLE);
							String title = jsonObject.getString("title");
							// addtime comes as a string and is parsed to a long before formatting,
							// so a value such as "abc" throws NumberFormatException, which the
							// inner catch handles.
							String addtime = Tools.convertTime2(Long.parseLong(jsonObject.getString("addtime")));
							// Each "<br/>" becomes a newline, so "a<br/>b" shows as two lines;
							// other markup is left as it is.
							String desc = jsonObject.getString("summary").replaceAll("<br/>","\n");
							titleView.setText(title);
							dateView.setText(addtime);
							descView.setText(desc);

						}catch (Exception e){
							nodataview.setVisibility(View.VISIBLE);
							loadingview.setVisibility(View.INVISIBLE);
							e.printStackTrace();
						}
					}else{
						nodataview.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
			}

			// 返回网络失败
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {


				// A network failure shows the no-data view even if an earlier request has already
				// filled the text views.
				nodataview.setVisibility(View.VISIBLE);
				loadingview.setVisibility(View.INVISIBLE);

			}

		});
	}

}
