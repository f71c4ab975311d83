package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/*
 * Stand-in for the part of Android that Robolectric, the app's host here, leaves to its caller:
 * the activity manager. It delivers broadcasts, starts each activity and service the app asks
 * for (one activity stack: the top is paused and stopped under a new one, and resumed when the
 * one above finishes), creates and binds services, stops them when asked, and lets the main
 * looper run on the real clock while the app's threads and timers work. With a screens folder it
 * saves a PNG of each screen as it is left, and of the top one at the end.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	// one instance of each service of the manifest, waiting to be created; Robolectric hands a bound
	// connection the binder registered when bindService is called, so it is asked for beforehand
	private final Map<ComponentName, ServiceController<? extends Service>> waiting = new HashMap<>();
	// what the app asked for outside itself: other apps, the system's settings and installer
	public final List<Intent> elsewhere = new ArrayList<>();
	private File screens;
	private int shots;
	private long clock = System.currentTimeMillis();

	public Host() {
		try {
			for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				Intent intent = new Intent().setClassName(app, info.name);
				ServiceController<? extends Service> controller = build(intent);
				waiting.put(intent.getComponent(), controller);
				IBinder binder = controller.get().onBind(intent);
				if (binder != null) {
					shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Host saveScreensTo(File folder) {
		folder.mkdirs();
		screens = folder;
		return this;
	}

	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		step();
	}

	/** Starts an activity as the launcher or the system would, on top of the stack. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		ActivityController<? extends Activity> below = topController();
		if (below != null) {
			below.pause();
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		controller.create();
		startServices();
		controller.start().postCreate(null).resume().visible();
		if (below != null) {
			screenshot(below.get());
			below.stop();
		}
		return (T) controller.get();
	}

	public <T extends Activity> T start(Class<T> type) {
		return start(new Intent(app, type));
	}

	/** The screen goes off and on again: the top activity is stopped, then restarted. */
	public void screenOffAndOn() {
		topController().pause().stop();
		topController().restart().start().resume();
		step();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private ActivityController<? extends Activity> topController() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The service the host created for this class, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(new ComponentName(app, type));
		return controller == null ? null : (T) controller.get();
	}

	/** Lets the app run for this long. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			sleep();
		}
		step();
	}

	/** Lets the app run until the condition holds; fails after the time given. */
	public void runUntil(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		step();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + millis + " ms");
			}
			sleep();
			step();
		}
	}

	/** One turn: the main looper catches up with the real clock, then what the app asked for. */
	public void step() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		startServices();
		for (Intent next; (next = shadowApp.getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
			} else {
				elsewhere.add(next);
			}
		}
		for (Intent stopped; (stopped = shadowApp.getNextStoppedService()) != null;) {
			ServiceController<? extends Service> controller = services.remove(stopped.getComponent());
			if (controller != null) {
				controller.destroy();
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				if (wasTop) {
					screenshot(controller.get());
					controller.pause().stop();
				}
				controller.destroy();
				stack.remove(i);
				if (wasTop && !stack.isEmpty()) {
					topController().restart().start().resume().visible();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates each service asked for, started or bound, and starts it. */
	private void startServices() {
		for (Intent intent; (intent = shadowApp.getNextStartedService()) != null;) {
			ServiceController<? extends Service> controller = services.get(intent.getComponent());
			if (controller == null) {
				controller = waiting.remove(intent.getComponent());
				if (controller == null) {
					controller = build(intent);
				}
				services.put(intent.getComponent(), controller);
				// created before the looper turns and hands the bound connection its binder
				controller.get().onCreate();
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> build(Intent intent) {
		try {
			return Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Ends every activity and service, as when the box goes off. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.remove(i);
			if (i == stack.size()) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
	}

	/** Saves the screen that is shown at the end of the run. */
	public void finish() {
		if (top() != null) {
			screenshot(top());
		}
	}

	private void screenshot(Activity activity) {
		if (screens == null) {
			return;
		}
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("screen saved: " + file);
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
