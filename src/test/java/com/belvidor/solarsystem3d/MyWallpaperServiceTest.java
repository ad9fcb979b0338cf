/*
 * Drives the wallpaper's engine and renderer under Robolectric as a phone would. Each test starts
 * from WallpaperRun.start(), which creates the service, shows an engine and plays the GL thread's
 * surface callbacks. Tests then act through touches, preference edits, sensor events and
 * broadcasts, and read the renderer's fields. Frames are drawn by hand with frames(). Preference
 * edits go to the same file the settings screen writes, and most asserts expect them on the
 * renderer at once, with no frame drawn in between.
 */
package com.belvidor.solarsystem3d;

import static com.belvidor.solarsystem3d.MyWallpaperService.*;
import static com.belvidor.solarsystem3d.WallpaperRun.frames;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
	private SharedPreferences prefs;
	private MyWallpaperService.MyEngine engine;
	private MyRenderer renderer;
	/**
	 * Touch clock; each doubleTap moves it on by a second, so one call's taps lie well apart from
	 * the previous call's.
	 */
	private long time = SystemClock.uptimeMillis();

	@Before
	public void startEngine() {
		// PREFERENCES is the file MyWallpaperSettings binds its screen to, so edits here act like
		// changes made on that screen.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Frames are paced to the frame rate: a high one lets the tests draw many quickly.
		prefs.edit().putString(PREFERENCE_FRAMERATE, "1000").commit();
		engine = WallpaperRun.start();
		renderer = engine.renderer;
	}

	/**
	 * getDeclaredField finds only fields declared on the owner's own class, not inherited ones.
	 */
	private Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Two taps at one point, 150 ms apart, each held 50 ms; each tap's events share its down time.
	 */
	private void doubleTap(float x, float y) {
		long t = time += 1000;
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Draws until the planet change ends; returns the farthest camera distance on the way. */
	private float frameThroughPlanetChange() {
		float farthest = 0;
		// The 300-frame bound makes a change that never ends fail the assertion below instead of
		// hanging.
		for (int i = 0; i < 300 && (renderer.advancingPlanetZoomOut || renderer.advancingPlanetZoomIn); i++) {
			frames(renderer, 1);
			// The farthest point is the most negative z0; starting from 0 means a change that
			// never pulls back returns 0.
			farthest = Math.min(farthest, renderer.z0);
		}
		assertFalse(renderer.advancingPlanetZoomOut || renderer.advancingPlanetZoomIn);
		return farthest;
	}

	@Test
	public void startBuildsTheSceneAndDrawsEarthAndSaturn() throws Exception {
		assertEquals("Double tap the middle of the screen to change planet", ShadowToast.getTextOfLatestToast());
		Group root = (Group) field(renderer, "root");
		// Fifteen meshes, 0..14, must exist, and get(15) must throw, so no more were added.
		for (int i = 0; i < 15; i++) {
			Mesh mesh = root.get(i);
			assertTrue(mesh.verticesBuffer.capacity() > 0 && mesh.numOfIndices > 0);
			// All but the unused sphere after the pumpkin carry a texture.
			assertEquals(i != 14, mesh.bitmap != null && mesh.bitmap.getWidth() > 0);
		}
		assertThrows(IndexOutOfBoundsException.class, () -> root.get(15));

		// Saturn is the default planet; a mesh's texture is uploaded when it is first drawn.
		frames(renderer, 2);
		assertEquals(MyRenderer.SATURN, renderer.showPlanet);
		assertEquals(70, renderer.lightDistance, 0);
		assertFalse(root.get(6).shouldLoadTexture || root.get(7).shouldLoadTexture || root.get(12).shouldLoadTexture);
		assertTrue(root.get(3).shouldLoadTexture);
		// Planet "0" is Earth: two frames later its meshes 3..5 are uploaded and the light
		// distance has gone from 70 to 50.
		prefs.edit().putString(PREFERENCE_PLANET, "0").commit();
		frames(renderer, 2);
		assertEquals(MyRenderer.EARTH, renderer.showPlanet);
		assertEquals(50, renderer.lightDistance, 0);
		assertFalse(root.get(3).shouldLoadTexture || root.get(4).shouldLoadTexture || root.get(5).shouldLoadTexture);
	}

	@Test
	public void dragTurnsTheSceneAndZooms() {
		long t = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 130, 0));
		// A move 40 px right and 30 px down: angleX gets 30 * 0.5625 = 16.875, angleY 40 * 0.5625
		// = 22.5, and the camera distance goes from -25 to -19.375.
		assertEquals(30 * 0.5625f, renderer.angleX, 1e-4);
		assertEquals(40 * 0.5625f, renderer.angleY, 1e-4);
		assertEquals(-25 + 5.625f, renderer.cameraDistance, 1e-4);
		// A drag to the left zooms the other way.
		engine.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 100, 0));
		assertEquals(-25, renderer.cameraDistance, 1e-4);
	}

	@Test
	public void doubleTapInTheMiddleChangesPlanet() {
		// Random mode "2" is set first, so the test can see a manual change reset it to "0" in the
		// file and to AUTO_CHANGE_MODE_OFF on the renderer.
		prefs.edit().putString(PREFERENCE_AUTO_CHANGE_MODE, "2").commit();
		doubleTap(240, 200); // upper half: next planet
		assertEquals("Going to Earth", ShadowToast.getTextOfLatestToast());
		assertEquals("0", prefs.getString(PREFERENCE_AUTO_CHANGE_MODE, null));
		// Passing -500 shows that the change flies the camera out before switching planets.
		assertTrue(frameThroughPlanetChange() < -500);
		assertEquals(MyRenderer.EARTH, renderer.showPlanet);
		assertEquals(MyRenderer.AUTO_CHANGE_MODE_OFF, renderer.autoChangeMode);

		doubleTap(240, 600); // lower half: previous planet
		assertEquals("Going to Saturn", ShadowToast.getTextOfLatestToast());
		frameThroughPlanetChange();
		assertEquals(MyRenderer.SATURN, renderer.showPlanet);

		// With double-tap switched off, neither a middle tap nor a left one changes anything.
		prefs.edit().putBoolean(PREFERENCE_DOUBLETAP, false).commit();
		doubleTap(240, 200);
		assertFalse(renderer.advancingPlanetZoomOut);
		doubleTap(50, 400);
		assertFalse(renderer.getOrientationSensor());
	}

	@Test
	public void doubleTapOnTheLeftTogglesTheOrientationSensor() {
		// Auto flight "4" and camera shift on, so the test sees both stored away while the sensor
		// is on and brought back when it is off.
		prefs.edit().putString(PREFERENCE_AUTO_FLIGHT, "4").putBoolean(PREFERENCE_CAMERA_SHIFT, true).commit();
		// x 50 of a 480 px width lies in the left quarter; middle taps use x 240, right ones 400.
		doubleTap(50, 400);
		assertEquals("Orientation sensor enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean(PREFERENCE_ORIENTATION_SENSOR, false));
		assertEquals("0", prefs.getString(PREFERENCE_AUTO_FLIGHT, null));
		assertFalse(prefs.getBoolean(PREFERENCE_CAMERA_SHIFT, true));
		assertTrue(renderer.enableOrientationSensor && !renderer.enableCameraShift);
		assertEquals(0, renderer.autoFlightSpeed, 0);

		doubleTap(50, 400);
		assertEquals("Orientation sensor disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean(PREFERENCE_ORIENTATION_SENSOR, true));
		assertEquals("4", prefs.getString(PREFERENCE_AUTO_FLIGHT, null));
		assertTrue(prefs.getBoolean(PREFERENCE_CAMERA_SHIFT, false));
		// The restored "4" gives speed 2, as "6" gives 3 in the preference test.
		assertEquals(2, renderer.autoFlightSpeed, 0);
		// The right quarter does nothing.
		doubleTap(400, 400);
		assertFalse(renderer.getOrientationSensor() || renderer.advancingPlanetZoomOut);
	}

	@Test
	public void visibleEngineFollowsTheSensorsSmoothed() {
		SensorManager manager = (SensorManager) WallpaperRun.service.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(manager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadow.addSensor(accelerometer);
		shadow.addSensor(magnetometer);
		// Showing the engine registers one listener for both sensors.
		engine.onVisibilityChanged(true);
		assertEquals(1, shadow.getListeners().size());

		// Lying flat and facing north gives the identity, once the smoothed gravity is large enough.
		float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
		for (int i = 0; i < 10; i++) {
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 20, -40}).build());
			// After ten pairs of readings, the identity is expected within 1e-5.
			if (i == 0) assertArrayEquals(new float[16], renderer.rotationMatrix, 0);
		}
		assertArrayEquals(identity, renderer.rotationMatrix, 1e-5f);

		// Hiding the engine must unregister the listener.
		engine.onVisibilityChanged(false);
		assertTrue(shadow.getListeners().isEmpty());
	}

	@Test
	public void batteryBroadcastReachesTheRenderer() {
		// Level 37 travels in the broadcast's extra; idling the main looper delivers it to the
		// registered receiver.
		WallpaperRun.service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37, renderer.batteryLevel);
	}

	@Test
	public void changedPreferencesReachTheRenderer() {
		prefs.edit().putBoolean(PREFERENCE_SHOW_STARS, false).putBoolean(PREFERENCE_TOUCH, false)
				.putString(PREFERENCE_AUTO_FLIGHT, "6").putBoolean(PREFERENCE_PULSATING, true)
				.putBoolean(PREFERENCE_DITHER, true).putString(PREFERENCE_PLANET, "0")
				.putString(PREFERENCE_FRAMERATE, "500").commit();
		assertFalse(renderer.showStars || renderer.enableTouch);
		// Auto flight "6" gives speed 3.
		assertEquals(3, renderer.autoFlightSpeed, 0);
		assertTrue(renderer.enablePulsation && renderer.enableDither);
		assertEquals(MyRenderer.EARTH, renderer.showPlanet);
		assertEquals(500, renderer.frameRate, 0);

		// Random planet change starts at once, then waits 30 minutes.
		prefs.edit().putString(PREFERENCE_AUTO_CHANGE_MODE, "2").commit();
		frames(renderer, 1);
		assertTrue(renderer.advancingPlanetZoomOut);
		frameThroughPlanetChange();
		// From Earth, the random change is expected to land on Saturn.
		assertEquals(MyRenderer.SATURN, renderer.showPlanet);
		frames(renderer, 5);
		assertFalse(renderer.advancingPlanetZoomOut);
	}

	@Test
	public void pumpkinIsDrawnAndMovesWhenSwitchedOn() throws Exception {
		Group root = (Group) field(renderer, "root");
		Asteroid pumpkin = (Asteroid) field(renderer, "pumpkin");
		float x = pumpkin.getCoordCarth().getX();
		frames(renderer, 1);
		// With the pumpkin switched off, a frame neither moves it nor uploads mesh 13's texture.
		assertEquals(x, pumpkin.getCoordCarth().getX(), 0);
		assertTrue(root.get(13).shouldLoadTexture);

		prefs.edit().putBoolean(PREFERENCE_PUMPKIN, true).commit();
		frames(renderer, 1);
		assertFalse(root.get(13).shouldLoadTexture);
		float x1 = pumpkin.getCoordCarth().getX();
		frames(renderer, 1);
		// With it on, every frame advances it, so x differs after each of the two frames.
		assertTrue(x1 != x && pumpkin.getCoordCarth().getX() != x1);
	}

	@Test
	public void destroyReleasesReceiverSensorsAndGLThread() throws Exception {
		SensorManager manager = (SensorManager) WallpaperRun.service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(accelerometer);
		engine.onVisibilityChanged(true);
		List<Thread> glThreads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// By class: the thread names itself only once it runs.
			if (thread.getClass().getSimpleName().equals("GLThread") && thread.isAlive()) glThreads.add(thread);
		}
		assertFalse(glThreads.isEmpty());
		// The home screen's engine follows the picker's preview, which is destroyed first.
		MyWallpaperService.MyEngine home = (MyWallpaperService.MyEngine) WallpaperRun.service.onCreateEngine();
		home.onCreate(home.getSurfaceHolder());

		// Once the preview engine is destroyed, the broadcast must reach only the home engine's
		// renderer; the destroyed one keeps its starting 100.
		engine.onDestroy();
		WallpaperRun.service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, renderer.batteryLevel);
		assertEquals(37, home.renderer.batteryLevel);
		home.onDestroy();
		// With the home engine and the service gone, no sensor listener or receiver may remain,
		// and each GL thread found above must end within two seconds.
		WallpaperRun.service.onDestroy();
		assertTrue(shadowOf(manager).getListeners().isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		for (Thread thread : glThreads) {
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void settingChangedOnTheScreenReachesTheRenderer() throws Exception {
		// Opens the activity that the wallpaper's descriptor names, so the test uses the same
		// preference file and keys as the picker.
		PreferenceActivity settings = WallpaperRun.openSettings();
		((CheckBoxPreference) settings.findPreference(PREFERENCE_PUMPKIN)).setChecked(true);
		((ListPreference) settings.findPreference(PREFERENCE_PLANET)).setValue("0");
		// Setting the list value stores it, and the renderer shows Earth before any frame is
		// drawn.
		assertEquals(MyRenderer.EARTH, renderer.showPlanet);
		frames(renderer, 1);
		assertFalse(((Group) field(renderer, "root")).get(13).shouldLoadTexture);
	}

	@Test
	public void settingsScreenStoresTheDefaultsTheEngineReadsUnderItsKeys() throws Exception {
		// The file is cleared first, so everything found afterwards was written by the settings
		// screen's defaults.
		prefs.edit().clear().commit();
		WallpaperRun.openSettings();
		Map<String, Object> expected = new HashMap<String, Object>();
		for (String key : new String[] {PREFERENCE_SHOW_STARS, PREFERENCE_TOUCH, PREFERENCE_DOUBLETAP}) expected.put(key, true);
		for (String key : new String[] {PREFERENCE_CAMERA_SHIFT, PREFERENCE_PULSATING, PREFERENCE_ORIENTATION_SENSOR,
				PREFERENCE_DITHER, PREFERENCE_PUMPKIN}) expected.put(key, false);
		expected.put(PREFERENCE_AUTO_FLIGHT, "2");
		expected.put(PREFERENCE_AUTO_CHANGE_MODE, "0");
		expected.put(PREFERENCE_PLANET, "1");
		expected.put(PREFERENCE_FRAMERATE, "30");
		// The whole map must be equal, so any extra key, missing key or value of the wrong type
		// fails.
		assertEquals(expected, prefs.getAll());
	}
}
