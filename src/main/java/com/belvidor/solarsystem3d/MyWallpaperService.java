/*
 * Runs a GL live wallpaper whose engine drives a renderer from shared preferences, touch drags,
 * double taps, battery broadcasts and motion sensors. The engine constructor reads the preference
 * file and registers itself as its listener. It then builds the renderer and pushes every setting
 * to it by calling onSharedPreferenceChanged with a null key. Drags change the renderer's camera
 * distance and angles. Double taps in the left quarter toggle orientation-sensor mode, and double
 * taps in the middle half step the view; both write their result back to the preferences. While
 * visible, the sensor listener smooths accelerometer and magnetometer readings into the renderer's
 * rotation matrix.
 */
package com.belvidor.solarsystem3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

/**
 * Live wallpaper service. Each engine unregisters, in its own onDestroy, the battery receiver it
 * registered on the service context.
 */
public class MyWallpaperService extends GLWallpaperService {
	/**
	 * Name of the preference file behind every key below. The flight speed, auto change mode,
	 * planet and frame rate are stored as strings and parsed to numbers.
	 */
	public static final String PREFERENCES = "com.belvidor.solarsystem3dpro";
	public final static String PREFERENCE_SHOW_STARS = "preference_show_stars";
	public final static String PREFERENCE_TOUCH = "preference_touch";
	public final static String PREFERENCE_AUTO_FLIGHT = "preference_flight_speed";
	public final static String PREFERENCE_CAMERA_SHIFT = "preference_autoflight_shift";
	public final static String PREFERENCE_REDGIANT = "preference_redgiant";
	public final static String PREFERENCE_PULSATING = "preference_pulsating";
	public final static String PREFERENCE_AUTO_CHANGE_MODE = "preference_auto_change_mode";
	public final static String PREFERENCE_ORIENTATION_SENSOR = "preference_orientation_sensors";
	public final static String PREFERENCE_PLANET = "preference_planet_lite";
	public final static String PREFERENCE_DITHER = "preference_dither";
	public final static String PREFERENCE_FRAMERATE = "preference_framerate";
	public final static String PREFERENCE_DOUBLETAP = "preference_doubletap";
	public final static String PREFERENCE_ABOUT = "preference_about";
	public final static String PREFERENCE_PUMPKIN = "preference_show_pumpkin";
	private MyEngine engine;
	
	@Override
	public void onCreate() {
		LogManager.log("MyWallpaperService", "start");
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		LogManager.log("MyWallpaperService:onDestroy", "start");
	    super.onDestroy();	    
	    System.gc();
	}
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		LogManager.log("MyWallpaperService:onCreateEngine", "start");
		// Each new engine replaces this reference.
		engine = new MyEngine();
		return engine;
    }
	
	class MyEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Turns pixels of drag into angle change: a 10-pixel horizontal drag changes angleY by
		 * 5.625.
		 */
		private static final float TOUCH_SCALE_FACTOR = 0.5625f;
		private SensorManager mSensorManager = null;
		private BroadcastReceiver myBatteryReceiver;
		private float previousX;
		private float previousY;
		private GestureDetector mDetector;
		/**
		 * Set in onSurfaceChanged. On a 1080×1920 surface, xTouch1 is 270, xTouch2 is 810 and
		 * yCenter is 960. These split double taps into a left quarter, a middle half with top and
		 * bottom halves, and a right quarter that does nothing.
		 */
		private float xTouch1, xTouch2, yCenter, mWidthX, mHeightY;
		private SharedPreferences prefs;
		private boolean enableDoubletap = true;
		private boolean enableOrientationSensor;
		/**
		 * Flight speed and camera shift in force before orientation-sensor mode was switched on;
		 * they are written back when it is switched off.
		 */
		private int saveAutoMovementSpeed;
		private boolean saveCameraShift;
	    MyRenderer renderer;

	    MyEngine(){
			LogManager.log("MyEngine", "start");
	        // Every change to this file, including the engine's own commits below, reaches
	        // onSharedPreferenceChanged through this registration.
	        prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			// parseInt throws NumberFormatException if the stored string is not an integer, which
			// would abort engine creation.
			saveAutoMovementSpeed = Integer.parseInt(prefs.getString(PREFERENCE_AUTO_FLIGHT, "2"));
			saveCameraShift = prefs.getBoolean(PREFERENCE_CAMERA_SHIFT, false);
			prefs.registerOnSharedPreferenceChangeListener(this);

			// Forwards the broadcast's "level" extra to the renderer, or 0 when the extra is
			// absent.
			myBatteryReceiver = new BroadcastReceiver() {
				@Override public void onReceive(Context context, Intent intent) {
					renderer.setBatteryLevel(intent.getIntExtra("level", 0));
				}
			};
			registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	        // The renderer must exist before the call below, because onSharedPreferenceChanged
	        // passes every setting to renderer.setPreferences.
	        renderer = new MyRenderer(MyWallpaperService.this);
	        setRenderer(renderer);
	        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	        
			// The key is ignored by the listener, so null still loads every setting.
			onSharedPreferenceChanged(prefs, null); //load preferences
			Toast.makeText(MyWallpaperService.this, getResources().getString(R.string.ChangePlanet), Toast.LENGTH_LONG).show();
	    }
	    
	    @Override
	    public void onCreate(SurfaceHolder surfaceHolder) {
	    	super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);
			// onVisibilityChanged and onDestroy use mSensorManager, so they depend on this
			// onCreate having run first.
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			mDetector = new GestureDetector(MyWallpaperService.this, new MyGestureDetector());
	    }
	    
	    @Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    	super.onSurfaceChanged(holder, format, width, height);
	    	// Recomputed on every size change, such as a rotation, so the tap zones follow the
	    	// current surface.
	    	mWidthX = width;
	    	mHeightY = height;
	    	xTouch1 = mWidthX/4.0f;
	    	xTouch2 = mWidthX/4.0f*3.0f;
	    	yCenter = mHeightY/2.0f;
		}
	    
	    @Override
	    public void onTouchEvent(MotionEvent evt) {
	    	// The gesture detector sees each event before the drag handling, so a double tap is
	    	// recognised even though its moves also turn the view.
	    	mDetector.onTouchEvent(evt);
	    	super.onTouchEvent(evt);
	    	
	        // MotionEvent reports input details from the touch screen
	        // and other input controls. In this case, you are only
	        // interested in events where the touch position changed.
	        
	        float x = evt.getX();
	        float y = evt.getY();

	        // Only moves change the renderer. The previous position is stored for every action, so
	        // the first move after a touch-down is measured from the touch-down point.
	        switch (evt.getAction()) {
	            case MotionEvent.ACTION_MOVE:

	                float dx = x - previousX;
	                float dy = y - previousY;
	                // Adds the length of the scaled drag, signed by its horizontal direction. For
	                // dx=40 and dy=30 this gives sqrt(4.5²+3.375²)=5.625, and dx=-40 gives -5.625.
	                renderer.cameraDistance += (float) (Math.signum(dx)*Math.sqrt(Math.pow(TOUCH_SCALE_FACTOR*dx/5.0f, 2.0) + Math.pow(TOUCH_SCALE_FACTOR*dy/5.0f, 2.0)));
	                // When showPlanet is 9, the drag rotates in the opposite sense.
	                if(renderer.showPlanet == 9) {
	                	renderer.angleX -= dy * TOUCH_SCALE_FACTOR;
	                	renderer.angleY -= dx * TOUCH_SCALE_FACTOR;
	                }
	                else {
	                    renderer.angleX += dy * TOUCH_SCALE_FACTOR;
	                	renderer.angleY += dx * TOUCH_SCALE_FACTOR;
	                }
	                break;
	        }

	        previousX = x;
	        previousY = y;
	    }
	    
	    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
	            // Returns true on every path, so the double tap is consumed even when disabled or
	            // outside a zone.
	            if(!enableDoubletap) return true;	            
	            float x = e.getX();
	            float y = e.getY();
	            if(x < xTouch1) {
	            	renderer.toggleOrientationSensor();
	            	// Saves the user's values only when the toggle has just turned sensor mode on,
	            	// so turning it off restores what was in force before.
	            	if(renderer.getOrientationSensor()) {
	            		saveAutoMovementSpeed = Integer.parseInt(prefs.getString(PREFERENCE_AUTO_FLIGHT, "2"));
	            		saveCameraShift = prefs.getBoolean(PREFERENCE_CAMERA_SHIFT, false);
	            	}
	    			SharedPreferences.Editor editor = prefs.edit();
	            	editor.putBoolean(PREFERENCE_ORIENTATION_SENSOR, renderer.getOrientationSensor());
	            	if(renderer.getOrientationSensor()) {
	            		// Sensor mode stores a flight speed of "0" with camera shift off.
	            		editor.putString(PREFERENCE_AUTO_FLIGHT, "0");
	            		editor.putBoolean(PREFERENCE_CAMERA_SHIFT, false);
	            	}
	            	else {
	            		editor.putString(PREFERENCE_AUTO_FLIGHT, Integer.toString(saveAutoMovementSpeed));
	            		editor.putBoolean(PREFERENCE_CAMERA_SHIFT, saveCameraShift);
	            	}
                    // The flag is raised only around the commit, so the preference listener that
                    // the commit triggers runs while it is set.
                    renderer.noSetPreferences = true;
	    			editor.commit();
                    renderer.noSetPreferences = false;
	            	Toast.makeText(MyWallpaperService.this, renderer.getOrientationSensorText(), Toast.LENGTH_SHORT).show();
	            }
	            else if((x >= xTouch1) && (x < xTouch2)) {
	            	// A positive auto-change mode is cleared so the manual step is not replaced;
	            	// the stored mode is set to "0" below.
	            	if(renderer.getAutoChangeModeModified() > 0) {
	            		renderer.setAutoChangePlanet(0);
	            	}
	            	// Top half steps the view forward by one, bottom half steps it back by one.
	            	if(y < yCenter) {
	            		renderer.advancePlanetStart(1);
	            	}
	            	else {
	            		renderer.advancePlanetStart(-1);
	            	}
					Toast.makeText(MyWallpaperService.this, renderer.getCurrentViewText(), Toast.LENGTH_SHORT).show();

	    			SharedPreferences.Editor editor = prefs.edit();
	            	editor.putString(PREFERENCE_AUTO_CHANGE_MODE, "0");
                    renderer.noSetPreferences = true;
	    			editor.commit();
                    renderer.noSetPreferences = false;
	            }
	            return true;
	        }
	    }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
			// Reads every key from the prefs field and ignores the argument and key, so any single
			// change re-sends the full settings.
			boolean preferencesShowStars = prefs.getBoolean(PREFERENCE_SHOW_STARS, true);
			boolean preferencesTouch = prefs.getBoolean(PREFERENCE_TOUCH, true);
			int preferencesAutoFlightSpeed = Integer.parseInt(prefs.getString(PREFERENCE_AUTO_FLIGHT, "2"));
			boolean preferencesAutoFlightShift = prefs.getBoolean(PREFERENCE_CAMERA_SHIFT, false);
			boolean preferencesRedGiant = prefs.getBoolean(PREFERENCE_REDGIANT, false);
			boolean preferencesPulsating = prefs.getBoolean(PREFERENCE_PULSATING, false);
			int preferencesAutoChangeMode = Integer.parseInt(prefs.getString(PREFERENCE_AUTO_CHANGE_MODE, "0"));
			boolean preferencesOrientationSensors = prefs.getBoolean(PREFERENCE_ORIENTATION_SENSOR, false);
			int preferencesPlanet = Integer.parseInt(prefs.getString(PREFERENCE_PLANET, "1"));
			boolean preferencesDither = prefs.getBoolean(PREFERENCE_DITHER, false);
			// Parsed as a float, with a default of 30.
			float preferencesFramerate = Float.parseFloat(prefs.getString(PREFERENCE_FRAMERATE, "30"));
			enableDoubletap = prefs.getBoolean(PREFERENCE_DOUBLETAP, true);
			enableOrientationSensor = preferencesOrientationSensors;
			boolean preferencesShowPumpkin = prefs.getBoolean(PREFERENCE_PUMPKIN, false);
	        renderer.setPreferences(preferencesShowStars, preferencesTouch, preferencesAutoFlightSpeed, preferencesAutoFlightShift, preferencesRedGiant, preferencesPulsating, preferencesAutoChangeMode, preferencesOrientationSensors, preferencesPlanet, preferencesDither, preferencesFramerate, enableDoubletap, preferencesShowPumpkin);			
		}

		public void unregisterReceivers() {
			// The receiver was registered on the service context in the engine constructor, so it
			// is released through the same context.
			unregisterReceiver(myBatteryReceiver);
		 }
		
		@Override	    
	    public void onDestroy() {
			LogManager.log("MyEngine:onDestroy", "");
	        super.onDestroy();
	        unregisterReceivers();
	        
	    	// Also done here because the engine can be destroyed while still visible and
	    	// registered.
	    	mSensorManager.unregisterListener(mCompassListener);
	    }

	    @Override
	    public void onVisibilityChanged(boolean visible) {
	    	super.onVisibilityChanged(visible);

	        if (visible) {
	        	// The same listener is registered for three sensor types at game rate. Orientation
	        	// readings are stored, but only accelerometer and magnetometer readings reach the
	        	// rotation matrix.
	        	mSensorManager.registerListener(mCompassListener,
	        			mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_GAME);
	        	mSensorManager.registerListener(mCompassListener,
	        			mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_GAME);
	        	mSensorManager.registerListener(mCompassListener,
	        			mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
	        }
	        else {
	        	mSensorManager.unregisterListener(mCompassListener);
	        }
		}

	    private final SensorEventListener mCompassListener = new SensorEventListener() {
	    	// The raw arrays keep the latest reading of each type. The buffered arrays start at
	    	// zero and move toward the raw values with each event.
	    	private float[] accelGData = new float[3];
	    	private float[] bufferedAccelGData = new float[3];
	    	private float[] magnetData = new float[3];
	    	private float[] bufferedMagnetData = new float[3];
	    	private float[] orientationData = new float[3];
	    	
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
	
			private void loadNewSensorData(SensorEvent event) {
				final int type = event.sensor.getType();
				if (type == Sensor.TYPE_ACCELEROMETER) {
					// Cloned so that later events cannot overwrite the stored reading.
					accelGData = event.values.clone();
				}
				if (type == Sensor.TYPE_MAGNETIC_FIELD) {
					magnetData = event.values.clone();
				}
				if (type == Sensor.TYPE_ORIENTATION) {
					orientationData = event.values.clone();
				}
			}
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				loadNewSensorData(event); //puts results arrays accelGData, magnetData and orientationData
				rootMeanSquareBuffer(bufferedAccelGData, accelGData);
				rootMeanSquareBuffer(bufferedMagnetData, magnetData);
				// Writes into renderer.rotationMatrix with no inclination matrix. On failure, for
				// example in free fall, it returns false and leaves the matrix unchanged.
				SensorManager.getRotationMatrix(renderer.rotationMatrix, null, bufferedAccelGData, bufferedMagnetData);
			}
			
			// Weighted root mean square with weight 20 on the old value, so each event moves the
			// buffer about 1/21 of the way. From 0 toward 9.8: sqrt((200²·20+209.8²)/21)≈200.48,
			// leaving about 0.48.
			private void rootMeanSquareBuffer(float[] previousData, float[] currentData) {
				float weightedMeanBeforeRMS = 20; //smoothes input (lag vs smoothness)
				//Offset keeps the values positive so the square root keeps their sign
				previousData[0] += 200;
				previousData[1] += 200;
				previousData[2] += 200;
				currentData[0] += 200;
				currentData[1] += 200;
				currentData[2] += 200;
				previousData[0] = (float) Math.sqrt(
						(previousData[0]*previousData[0] * weightedMeanBeforeRMS + currentData[0]*currentData[0]) / (1 + weightedMeanBeforeRMS));
				previousData[1] = (float) Math.sqrt(
						(previousData[1]*previousData[1] * weightedMeanBeforeRMS + currentData[1]*currentData[1]) / (1 + weightedMeanBeforeRMS));
				previousData[2] = (float) Math.sqrt(
						(previousData[2]*previousData[2] * weightedMeanBeforeRMS + currentData[2]*currentData[2]) / (1 + weightedMeanBeforeRMS));
				// Both arrays are shifted back; currentData is the stored raw reading itself, so
				// it must be restored too.
				previousData[0] -= 200;
				previousData[1] -= 200;
				previousData[2] -= 200;
				currentData[0] -= 200;
				currentData[1] -= 200;
				currentData[2] -= 200;
			}
	    };
	}
}
