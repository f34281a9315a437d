// Stands in for the support library's FragmentTransaction (shortened name i) on the platform one.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class i {
	private final FragmentManager manager;
	private final FragmentTransaction transaction;

	i(FragmentManager manager, FragmentTransaction transaction) {
		this.manager = manager;
		this.transaction = transaction;
	}

	// The callers pass view animations (android.R.anim); the platform transaction runs only
	// animator resources and throws on these, so they are not handed on.
	public i a(int enter, int exit, int popEnter, int popExit) {
		return this;
	}

	public i a(Fragment fragment) {
		transaction.detach(fragment);
		return this;
	}

	public i b(Fragment fragment) {
		transaction.attach(fragment);
		return this;
	}

	public i a(int containerViewId, Fragment fragment, String tag) {
		transaction.add(containerViewId, fragment, tag);
		return this;
	}

	// Runs at once: the tab switch finds the fragments by tag, and one added by a switch still
	// pending would not be found and taken out by the next one.
	public int a() {
		int id = transaction.commit();
		manager.executePendingTransactions();
		return id;
	}
}
