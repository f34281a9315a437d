// Stands in for Robolectric's own TabHost shadow, which makes no tab indicators: this one lets the platform TabHost run.
package com.welrilia.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpecReal {
	}
}
