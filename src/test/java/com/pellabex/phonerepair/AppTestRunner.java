package com.pellabex.phonerepair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import repairserver.RepairServer;

/**
 * Robolectric with the replacement servers of stubs/ running, started before any app class reads the
 * address setting; the server classes stay outside the sandbox so tests see the one running store.
 * Each test gets a new application, so the app's database and image loader singletons are let go after each one.
 */
public class AppTestRunner extends RobolectricTestRunner {

	static {
		try {
			RepairServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("repairserver").build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		ClassLoader sandbox = bootstrappedMethod.getDeclaringClass().getClassLoader();
		try {
			sandbox.loadClass("com.pellabex.phonerepair.models.PellaBexDatabaseHelper").getMethod("releaseInstance").invoke(null);
			for (String name : new String[] {"imageManager", "myapp"}) {
				Field field = sandbox.loadClass("com.pellabex.phonerepair.models.ImageManagerNetwork").getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}

	/** Lets the app's threads and the main looper run until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 150) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The intent of the next activity that the given one starts. */
	public static Intent nextStarted(Activity from) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The sizes ("WxH", space-separated; "none" for no picture) of what the activity's image views show now. */
	public static String shownSizes(Activity activity, int... ids) {
		StringBuilder sizes = new StringBuilder();
		for (int id : ids) {
			Drawable shown = ((ImageView) activity.findViewById(id)).getDrawable();
			sizes.append(sizes.length() > 0 ? " " : "").append(shown == null ? "none" : shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
		}
		return sizes.toString();
	}

	/** Until closed, the app's HTTP requests go to a closed port, as when the backend cannot be reached; FTP still works. */
	public static AutoCloseable backendUnreachable() {
		ProxySelector was = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getScheme().startsWith("http") ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))) : was.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return () -> ProxySelector.setDefault(was);
	}

	/** The device's last known position, and the address its geocoder gives for it. */
	public static void placeDevice(double latitude, double longitude, Address address) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(GeoCoder.geocoder()).setFromLocation(Collections.singletonList(address));
	}
}
