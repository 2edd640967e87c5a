/*
 * Device stand-in: the Android device this project lacks, played by Robolectric. It does the
 * host's part only: it starts the app as the launcher does, lets the splash animation run on
 * screen, follows startActivity and startService as Android would, runs the main looper, takes
 * screenshots and reads back what the screen says. The app's own code does everything else.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvibex.gpsfinder.R;
import com.jalvibex.gpsfinder.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import provider.ConstellationProvider;

/**
 * Plays the Android host under Robolectric: each public action drives the app, then idle() runs
 * the main looper, the activities and services the app started, and its AsyncTask work until all
 * is quiet. Unlike a phone, nothing moves between calls: sensors, GPS and the clock change only
 * when fix() or hold() is called.
 */
public class Device {
	public final Application app = RuntimeEnvironment.getApplication();
	public ActivityController<TabLayout> tabs;
	/** The activity the app started last over the tabs, if any. */
	public ActivityController<? extends Activity> top;
	/** How many times the status bar was seen showing a notification. */
	public int notificationsShown;
	private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "device background tasks");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger backgroundTasks = new AtomicInteger();

	public Device() {
		// ActivityThread launches activities with its system context, which Robolectric leaves
		// unset.
		Object thread = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"),
				"currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", app.getBaseContext());
		// A phone has an accelerometer and a magnetometer, and knows no addresses yet.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		DeviceGeocoder.places.clear();
		// Background tasks run one after another on a worker thread, as AsyncTask's default
		// executor does, and the device knows when they are all done.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			backgroundTasks.incrementAndGet();
			worker.execute(() -> {
				try {
					task.run();
				} finally {
					backgroundTasks.decrementAndGet();
				}
			});
		});
	}

	/**
	 * The maker's provider app is installed; the app's process then starts with it present, as it
	 * would on a phone that had the provider app first.
	 */
	public void installProviderApp() {
		Robolectric.setupContentProvider(ConstellationProvider.class, ConstellationProvider.AUTHORITY);
		app.onCreate();
	}

	/** Android restarts a sticky service it had to kill: a new instance gets a null intent. */
	public void restartService(Class<? extends Service> cls) {
		ServiceController<? extends Service> s = Robolectric.buildService(cls).create();
		services.put(cls, s);
		s.get().onStartCommand(null, 0, 1);
		idle();
	}

	/** The GPS receiver gets a fix here; the geocoding service knows the address of the place. */
	public void fix(double latitude, double longitude, Address place) {
		// The receiver reports at most every few seconds.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 6000);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Altitude is always 150 m here, whatever the place, where a real receiver reports the
		// height it measured.
		location.setAltitude(150);
		location.setTime(System.currentTimeMillis());
		if (place != null) {
			place.setLatitude(latitude);
			place.setLongitude(longitude);
			DeviceGeocoder.places.add(place);
		}
		shadowOf(tabs.get().getSystemService(LocationManager.class)).simulateLocation(location);
		idle();
	}

	/** The phone is held so that its sensors read this gravity and this magnetic field. */
	public void hold(float[] gravity, float[] field) {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// A phone streams readings for as long as listeners are registered; here 20 equal pairs
		// are sent once, and the readings then stay still until the next hold().
		for (int i = 0; i < 20; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity.clone())
					.setTimestamp(System.nanoTime()).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(field.clone())
					.setTimestamp(System.nanoTime()).build());
		}
		idle();
	}

	/** Taps the launcher icon: the splash runs to its end and hands over to the tabs. */
	public TabLayout launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setComponent(new ComponentName(app, info.activityInfo.name));
		ActivityController<? extends Activity> splash = Robolectric.buildActivity(Device.<Activity>componentClass(launcher), launcher).setup();
		Intent next = null;
		// The screen draws a frame every 16 ms while the fades run.
		for (int frame = 0; frame < 1000 && next == null; frame++) {
			draw(splash.get().getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				next = shadowOf(splash.get()).getNextStartedActivity();
		}
		if (next == null)
			throw new IllegalStateException("the splash never handed over");
		if (splash.get().isFinishing())
			splash.pause().stop().destroy();
		tabs = Robolectric.buildActivity(TabLayout.class, next).setup();
		idle();
		return tabs.get();
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> componentClass(Intent intent) {
		try {
			return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs what the main looper holds, the background tasks, and the activities and services the
	 * app started, until all is quiet.
	 */
	public void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Up to 500 rounds, each waiting 20 ms while work runs, so after about 10 s idle() returns
		// even with work still going; a phone has no such cut-off.
		for (int round = 0; round < 500; round++) {
			while (!main.isIdle()) {
				main.runOneTask();
				// The status bar shows whatever notification is posted.
				if (!shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty())
					notificationsShown++;
			}
			Intent start = shadowOf(app).getNextStartedService();
			if (start != null) {
				startService(start);
				continue;
			}
			Intent activity = shadowOf(app).getNextStartedActivity();
			if (activity != null) {
				top = Robolectric.buildActivity(Device.<Activity>componentClass(activity), activity).setup();
				continue;
			}
			boolean running = backgroundTasks.get() > 0;
			for (ServiceController<? extends Service> s : services.values())
				running |= !shadowOf(s.get()).isStoppedBySelf();
			if (!running)
				break;
			pause(20);
		}
		for (ServiceController<? extends Service> s : services.values().toArray(new ServiceController[0]))
			if (shadowOf(s.get()).isStoppedBySelf()) {
				s.destroy();
				services.values().remove(s);
			}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startService(Intent start) {
		Class<? extends Service> cls = componentClass(start);
		ServiceController<? extends Service> s = services.get(cls);
		if (s == null) {
			s = Robolectric.buildService(cls, start).create();
			services.put(cls, s);
		}
		// The start id given is the number of services known, not a new increasing id for each
		// start as Android gives, so two starts of one service can share an id.
		s.withIntent(start).startCommand(0, services.size());
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Opens the options menu and touches the item with this title. */
	public void clickMenu(int titleRes) {
		// A new menu is built on each call and onPrepareOptionsMenu is never called, though
		// Android calls it before showing the menu; every item whose title matches is selected.
		Menu menu = new RoboMenu(tabs.get());
		tabs.get().onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(app.getString(titleRes)))
				tabs.get().onOptionsItemSelected(menu.getItem(i));
		idle();
	}

	/** Back: the activity over the tabs closes, and the tabs get its result. */
	public void back() {
		// The tabs always get RESULT_CANCELED with no data, whatever the closing activity passed
		// to setResult, where Android hands back the result the activity set.
		top.get().finish();
		top.pause().stop().destroy();
		((ShadowActivity) Shadow.extract(tabs.get())).receiveResult(top.getIntent(), Activity.RESULT_CANCELED, null);
		top = null;
		idle();
	}

	/** Touches the view at this point of the view. */
	public void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Touches the item showing this text in the list of the dialog on screen. */
	public void pick(String text) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(text));
		idle();
	}

	/** The title of the dialog on screen. */
	public String dialogTitle() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	/** Touches a button of the dialog on screen. */
	public void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Shows tab index, as a touch on its label would. */
	public void showTab(int index) {
		tabs.get().getTabHost().setCurrentTab(index);
		idle();
	}

	private static Bitmap draw(View root) {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	/** Saves what the whole screen shows as a PNG. */
	public File screenshot(File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bmp = draw(tabs.get().getWindow().getDecorView());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The current tab's content. */
	public View tabView() {
		return tabs.get().getTabHost().getCurrentView();
	}

	/** What the screen says: the tab labels, the location line and the satellites shown. */
	public String describe() {
		StringBuilder sb = new StringBuilder("tabs:");
		TabWidget widget = tabs.get().getTabHost().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			CharSequence label = ((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText();
			sb.append(" ").append(i == tabs.get().getTabHost().getCurrentTab() ? "[" + label + "]" : label);
		}
		TextView location = tabView().findViewById(R.id.location);
		if (location != null)
			sb.append("\nlocation: ").append(location.getText());
		TextView find = tabView().findViewById(R.id.sat_to_find);
		if (find != null)
			sb.append("\nto find: ").append(find.getText());
		sb.append("\nactive satellites in the view: ").append(shownSatellites().size());
		return sb.toString();
	}

	/** The satellites the current tab's view drew in its last frame. */
	@SuppressWarnings("unchecked")
	public Hashtable<Integer, ?> shownSatellites() {
		View view = tabView().findViewById(R.id.GroundView01);
		if (view == null)
			view = tabView().findViewById(R.id.DomeView01);
		if (view == null)
			view = tabView().findViewById(R.id.finderView);
		draw(tabs.get().getWindow().getDecorView());
		return (Hashtable<Integer, ?>) ReflectionHelpers.getField(view, "activeSatList");
	}
}
