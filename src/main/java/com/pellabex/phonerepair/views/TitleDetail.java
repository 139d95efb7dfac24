/*
 * Shows a brand's name, a message block and an intro, all read from string extras of the starting
 * Intent.
 */
package com.pellabex.phonerepair.views;

import android.os.Bundle;
import android.widget.TextView;

import com.pellabex.phonerepair.R;

/**
 * 品牌详细页面
 * @FileName: TitleDetail.java 
 */

public class TitleDetail extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.title_detail);
		
		initialView();
	}

	/**
	 * 初始化
	 */
	private void initialView(){
		// Each extra is joined with string concatenation, so a missing hotline, policy or info
		// extra shows up as the text "null" in the message block.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("客服：" + getIntent().getStringExtra("hotline"));
		strBuf.append("\n保修政策：" + getIntent().getStringExtra("supporttactics"));
		strBuf.append("\n" + getIntent().getStringExtra("supportinfo"));
		
		TextView titleT = (TextView) findViewById(R.id.name_txt);
		titleT.setText(getIntent().getStringExtra("brandname"));
		
		TextView msgT = (TextView) findViewById(R.id.msg_txt);//客服电话、保修政策、保修信息、变换的内容
		msgT.setText(strBuf.toString());
		
		String content = getIntent().getStringExtra("intro");
		TextView contentT = (TextView) findViewById(R.id.content_txt);//简介
		// The "intro" extra must be present because replace is called on it. Every occurrence of
		// the literal text "null" inside it is removed.
		contentT.setText("简介：\n"+content.replace("null", ""));
		
	}



}
