package com.welrilia.dm;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives every tab an empty view; the tab's screen is a fragment in realtabcontent.
 */
public class TabContentStub implements TabHost.TabContentFactory {

	private Context context;

	public TabContentStub(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(context);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
