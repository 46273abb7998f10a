/*
 * Builds a help menu of five rows, each of which opens ContentActivity with a title and body text.
 * onCreate sets the layout and top-bar title, then registers this activity as the click listener
 * for every row. onClick maps the tapped row's view id to a pair of string resources and puts them
 * in the launch intent.
 */
package com.taldavo.tsa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExplainActivity extends BaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.help);
		Button back = (Button) findViewById(R.id.top_bar_back);
		
		RelativeLayout tsa_introduce = (RelativeLayout)findViewById(R.id.tsa_introduce);
		RelativeLayout control_explain = (RelativeLayout)findViewById(R.id.control_explain);
		RelativeLayout typical_sys = (RelativeLayout)findViewById(R.id.typical_sys);
		RelativeLayout call_center = (RelativeLayout)findViewById(R.id.call_center);
		RelativeLayout about = (RelativeLayout)findViewById(R.id.about);
		
		// All five rows share one listener object, so onClick tells them apart only by view id.
		tsa_introduce.setOnClickListener(this);
		control_explain.setOnClickListener(this);
		typical_sys.setOnClickListener(this);
		call_center.setOnClickListener(this);
		about.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}		
		});
	}

	@Override
	public void onClick(View v) {
		// The extras are keyed "title" and "content" and hold the resolved strings, not resource
		// ids.
		Intent intent = new Intent();
		switch(v.getId()) {
		case R.id.tsa_introduce:
			intent.putExtra("title", getString(R.string.tsa_introduce));
			intent.putExtra("content", getString(R.string.tsa_introduce_content));
			break;
		case R.id.control_explain:
			intent.putExtra("title", getString(R.string.control_explain));
			intent.putExtra("content", getString(R.string.control_explain_content));
			break;
		case R.id.typical_sys:
			intent.putExtra("title", getString(R.string.typical_sys));
			intent.putExtra("content", getString(R.string.typical_sys_content));
			break;
		case R.id.call_center:
			intent.putExtra("title", getString(R.string.call_center));
			intent.putExtra("content", getString(R.string.call_center_content));
			break;
		case R.id.about:
			intent.putExtra("title", getString(R.string.about));
			intent.putExtra("content", getString(R.string.about_content));
			break;
		// Only the five rows above register this listener, so the default branch is not reached
		// from onCreate's setup.
		default:
				break;
		}
		// Setting the target after the switch lets every row use one launch path.
		intent.setClass(ExplainActivity.this, ContentActivity.class);
		startActivity(intent);
	}

}
