// Stand-in for the phone that hosts the app: starts the replacement servers, then the app from its launcher
// activity under Robolectric, and prints what the splash and the home page show.
// mvn -q test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
//   -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath host.StartApp"
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
		Intent next = null;
		while (next == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listV);
		for (int i = 0; i < 50 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			list.layout(0, 0, 480, 1600);
		}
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
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
