// Stand-in for the phone that hosts the app: starts the replacement servers, then the app from its launcher
// activity under Robolectric, and prints what the splash and the home page show.
// mvn -q test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
//   -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath host.StartApp"
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellabex.phonerepair.AppTestRunner;
import com.pellabex.phonerepair.ClientActivity;
import com.pellabex.phonerepair.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(ClientActivity.class).setup().get();
		print("Splash", splash.getWindow().getDecorView());
		Intent next = AppTestRunner.nextStarted(splash);
		// A phone would launch the started intent itself; here the next screen is built by hand
		// from the intent the splash recorded.
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listV);
		AppTestRunner.waitFor(() -> list.getAdapter() != null);
		print(home.getClass().getSimpleName(), home.getWindow().getDecorView());
	}

	private static void print(String screen, View root) {
		System.out.println("== " + screen);
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Rows come from the adapter, all of them, not only the ones a screen would show.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				printTexts(adapter.getView(i, null, (ViewGroup) view));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
