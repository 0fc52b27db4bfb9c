/*
 * Drives the app under Robolectric the way a device and its system would. The constructor starts
 * the stub video server and points the app at it. It also fakes a Wi-Fi network, a mounted card
 * and a one-minute decoder, creates and binds the two app services, and installs a security
 * manager that turns System.exit into a flag. Tests then push activities onto a back stack with
 * launch or start, and turn the main looper with step, until, run or waitFor. Each step starts the
 * services and activities the app asked for and pops finishing activities, resuming the one
 * beneath. shutdown undoes the security manager and tears everything down.
 */
package com.galterio.cloudy.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.service.DownloadServiceApp;
import com.galterio.cloudy.app.engine.service.ImageLoadService;
import com.galterio.cloudy.app.ui.IHomePageActivity;
import com.galterio.cloudy.app.ui.ISplashActivity;
import com.welderen.galterio.engine.util.service.DownloadService;

import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import stubserver.VideoServer;

/**
 * Plays the part of the Android host under Robolectric: the stub video server stands for the
 * app's server, activities and services the app starts are created, bound services get their
 * real binder, and the main looper runs while background tasks work.
 */
public class Host {
	/**
	 * Started on port 0 below; tests read the port actually used back through getPort to build
	 * URLs.
	 */
	public final VideoServer server;
	public final Application app;
	/** intents that no activity of the app handles (installer, home screen) */
	public final List<Intent> foreign = new ArrayList<Intent>();
	/** set when the app asked the process to end */
	public volatile boolean exited;

	/**
	 * Activities the host created, bottom first, with the last one in front. Only start adds to it
	 * and only step removes from it, so an activity the app finishes stays here until the next
	 * step.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * One controller per service class, so repeated starts and restart reach the same service
	 * object instead of building a new one.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	/**
	 * Shared by startService and restart, so every onStartCommand gets a new, increasing start id.
	 */
	private int startId;

	public Host() throws Exception {
		// Resolved by Paths.get against the JVM's working directory.
		this("stubs/server/catalogue.tsv");
	}

	public Host(String catalogue) throws Exception {
		// Overwrites the static NetManager.URL_HEAD_HTTP with the stub server's base URL, so this
		// must happen before app code reads it.
		server = VideoServer.start(0, Paths.get(catalogue));
		NetManager.URL_HEAD_HTTP = server.baseUrl();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a device on Wi-Fi, its networks named as a device names them
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		// Writes each network's type name straight into its mTypeName field, so every network the
		// shadow lists reports WIFI or MOBILE.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// the device's decoder: every source plays for a minute, prepared at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		// The binder each service's own onBind returns is registered with the shadow application,
		// so a bindService call from the app connects to that real service object.
		for (Class<? extends Service> cls : List.of(DownloadServiceApp.class, ImageLoadService.class)) {
			ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
			services.put(cls, controller);
			Intent intent = new Intent(app, cls);
			IBinder binder = controller.get().onBind(intent);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
		}
		// checkPermission is emptied so nothing else is refused. checkExit records the exit and
		// throws, so an app's System.exit unwinds as a SecurityException inside the app's call
		// stack instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited = true;
				throw new SecurityException("the host keeps the test JVM running");
			}
		});
	}

	/** launches the app from its launcher activity */
	public ISplashActivity launch() {
		return start(ISplashActivity.class, new Intent(app, ISplashActivity.class));
	}

	/** launches the app and waits until home lists its first page of videos */
	public IHomePageActivity launchToHome() {
		// Home must come to the front within 20 s, and then its list must show more than 10 rows
		// within another 20 s; either timeout fails the caller.
		launch();
		IHomePageActivity home = waitFor(IHomePageActivity.class, 20000);
		ListView list = home.findViewById(R.id.homepage_listview);
		if (!until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10, 20000)) {
			throw new AssertionError("home lists no videos");
		}
		return home;
	}

	/**
	 * Stops the current top before building the next activity, as Android orders it. A top that is
	 * already finishing is left for step to destroy, so it is not paused twice. setup runs create,
	 * start, postCreate, resume and visible.
	 */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (!top.get().isFinishing()) {
				top.pause().stop();
			}
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.add(controller);
		return controller.get();
	}

	/** the activity in front */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public void shutdown() {
		// Restored before anything else, so the security manager does not outlive this host even
		// if the teardown below throws.
		System.setSecurityManager(null);
		// the app's process ends here, and its downloads and static state with it
		DownloadServiceApp.endService(app);
		DownloadService.setDownLoadAPK(false);
		// Torn down from the front activity to the bottom one.
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity already gone
			}
		}
		server.stop();
	}

	/** runs the host until the condition holds; false when it doesn't within the time */
	public boolean until(BooleanSupplier condition, long millis) {
		// The deadline is wall-clock time. Each loop does one step, then checks the condition,
		// then sleeps 20 ms so background threads can progress. A condition that is already true
		// returns true after one step, even with millis 0, and an interrupt ends the wait as
		// false.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** runs the host for a while */
	public void run(long millis) {
		// A condition that never holds keeps until stepping for the whole time; its false result
		// is dropped.
		until(() -> false, millis);
	}

	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		// current() is read again on every check, and the error names whatever is in front, or
		// null when the stack is empty.
		if (!until(() -> cls.isInstance(current()), millis)) {
			throw new AssertionError("no " + cls.getSimpleName() + " in front but " + current());
		}
		return cls.cast(current());
	}

	/** one turn: the main looper, then whatever the app asked the host for */
	public void step() {
		// Idled first, so messages the app posted run and can queue services or activities.
		// Services are then started before activities.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Loops until the shadow's queue is empty, so a service queued while an earlier one starts
		// is also started this turn.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// An intent that resolves to none of the app's own activities is kept in foreign for
			// tests to inspect instead of being started.
			Class<? extends Activity> cls = resolve(intent);
			if (cls == null) {
				foreign.add(intent);
			} else {
				start(cls, intent);
			}
		}
		// Walks from the top down, so removals don't shift indexes not yet visited. After removing
		// index i, i == stack.size() means the removed activity was the front one, and only then
		// is the one below started and resumed. For example, with stack [home, details] and
		// details finishing, index 1 is removed, the size becomes 1 == i, and home resumes. A
		// finishing activity in the middle leaves the front alone.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				controller.pause().stop().destroy();
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).start().resume();
				}
			}
		}
		// Idled again, so the lifecycle callbacks just run, and anything they posted, are done
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the system restarts a sticky service of the app, which it does with no intent */
	public void restart(Class<? extends Service> cls) {
		// cls must be a service the host already holds: one of the two made in the constructor or
		// one started since. A null intent with START_FLAG_RETRY is how the system redelivers a
		// sticky start.
		services.get(cls).get().onStartCommand(null, Service.START_FLAG_RETRY, ++startId);
	}

	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		try {
			// Handles explicit intents only, since the class comes from the component. An unseen
			// service class is built with this intent and created once, then reused on later
			// starts.
			Class<?> cls = Class.forName(component.getClassName());
			ServiceController<? extends Service> controller = services.get(cls);
			if (controller == null) {
				controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
				services.put(cls, controller);
			}
			controller.get().onStartCommand(intent, 0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> resolve(Intent intent) {
		String name = null;
		// Explicit intents name their class. Implicit ones go through the package manager and
		// count only when the match is in this app's package. Anything else, or a name that does
		// not load, returns null and ends up in foreign.
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
				name = info.activityInfo.name;
			}
		}
		if (name == null) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
