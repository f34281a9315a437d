// Stands in for the support library's FragmentManager (shortened name g) on the platform one.
package android.support.v4.app;

import android.app.FragmentManager;

public class g {
	private final FragmentManager manager;

	g(FragmentManager manager) {
		this.manager = manager;
	}

	public Fragment a(String tag) {
		return (Fragment) manager.findFragmentByTag(tag);
	}

	public Fragment a(int id) {
		return (Fragment) manager.findFragmentById(id);
	}

	public i a() {
		return new i(manager, manager.beginTransaction());
	}
}
