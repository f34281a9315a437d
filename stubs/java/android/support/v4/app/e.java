// Stands in for the support library's FragmentActivity (shortened name e) on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class e extends Activity {

	public g f() {
		return new g(getFragmentManager());
	}
}
