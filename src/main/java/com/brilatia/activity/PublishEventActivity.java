/*
 * Shows the publish-event layout and closes itself when back(View), usable as a click handler, is
 * called.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brilatia.R;

public class PublishEventActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_publishevent);
	}
	
	public void back(View view) {
		finish();
	}
}
