package com.belvidor.solarsystem3d;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the wallpaper under Robolectric as a phone does. There is no GPU here, so the run plays
 * the GL thread's part with GL, a GL10 that does nothing: the renderer draws with GLES10, whose
 * calls are no-ops here. Left out of the plain test run: mvn test -Dtest=WallpaperRun
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
	static MyWallpaperService service;

	/** Creates the service and its engine and shows it; then the GL thread's start. */
	static MyWallpaperService.MyEngine start() {
		service = Robolectric.buildService(MyWallpaperService.class).create().get();
		MyWallpaperService.MyEngine engine = (MyWallpaperService.MyEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		engine.renderer.onSurfaceCreated(GL, null);
		engine.renderer.onSurfaceChanged(GL, 480, 800);
		return engine;
	}

	/** Opens the settings activity that the wallpaper's descriptor names, as the picker does. */
	static PreferenceActivity openSettings() throws Exception {
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(service.getPackageName());
		ResolveInfo info = service.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
		String settings = new WallpaperInfo(service, info).getSettingsActivity();
		return (PreferenceActivity) Robolectric.buildActivity(Class.forName(settings).asSubclass(PreferenceActivity.class)).setup().get();
	}

	static void frames(MyRenderer renderer, int count) {
		for (int i = 0; i < count; i++) renderer.onDrawFrame(GL);
	}

	@Test
	public void run() throws Exception {
		MyWallpaperService.MyEngine engine = start();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		MyRenderer renderer = engine.renderer;
		for (int frame = 1; frame <= 150; frame++) {
			renderer.onDrawFrame(GL);
			if (frame % 30 == 0) {
				System.out.printf("frame %d: planet %s, camera distance %.2f, sun colour %.2f %.2f %.2f, scale %.2f%n",
						frame, service.getResources().getStringArray(R.array.Objects)[renderer.showPlanet],
						renderer.z, renderer.r, renderer.g, renderer.b, renderer.scale);
			}
		}
		PreferenceScreen screen = openSettings().getPreferenceScreen();
		System.out.println(screen.getTitle() + ":");
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			Object value = preference instanceof ListPreference ? ((ListPreference) preference).getEntry()
					: preference instanceof CheckBoxPreference ? ((CheckBoxPreference) preference).isChecked()
					: preference.getSummary();
			System.out.println("  " + preference.getTitle() + ": " + value);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		service.onDestroy();
		System.out.println("Wallpaper hidden and destroyed");
	}
}
