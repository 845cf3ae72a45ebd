package com.dorsania.saas.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorsania.saas.base.JHConfig;
import com.dorsania.saas.sdk.JHEventAgent;

import java.util.HashMap;
import java.util.Map;

/** An activity of a sample app: the host app's part, calling the agent as an app does. */
public class SampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JHEventAgent.startWithConfig(this, new JHConfig(this, "sample-app-key", "sample-channel"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		JHEventAgent.onResume(this);
		JHEventAgent.onPageStart(this, "home-tab");
	}

	/** What the sample's buy button calls. */
	public void buy(String item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("item", item);
		JHEventAgent.onEvent(this, "buy", map);
	}

	@Override
	protected void onPause() {
		JHEventAgent.onPageEnd(this, "home-tab");
		JHEventAgent.onPause(this);
		super.onPause();
	}
}
