/*
 * Renders an animated OpenGL ES 1.0 wallpaper scene: a sky sphere, a lit Earth or Saturn with
 * moons, a sun with two additive glare sprites, Saturn's rings and an optional pumpkin. The
 * constructor calls setPlanets, which fills the root Group in a fixed order, so every root.draw(i)
 * call depends on that order. Each onDrawFrame works in a fixed sequence: it derives animation
 * angles from the time since local midnight, sets the sun colour and size, and advances any zoom
 * transition between planets. It then positions the camera and draws the objects back to front.
 * Preference, toggle and sensor setters only write fields that the next frame reads.
 */
package com.belvidor.solarsystem3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.opengl.GLES10;
import android.opengl.GLU;

import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer  implements GLWallpaperService.Renderer
{
	/**
	 * Holds every mesh, addressed by insertion index: 0 sky, 1 glare, 2 sun, 3 Earth, 4 clouds, 5
	 * Earth's moon, 6 Saturn, 7 and 8 ring sides, 9 to 12 Saturn's moons, 13 pumpkin, 14 a plain
	 * sphere.
	 */
	private Group root;
	private Context context;
	Random generator;
	float fov;
	float width, height;
	/**
	 * Both angles are recomputed at the start of every frame from the milliseconds since zeroTime.
	 * angleObject grows by 5 per second and drives spin and orbits. angleSun grows by
	 * autoFlightSpeed per minute and drives camera drift and auto rotation.
	 */
	private float angleObject, angleSun;
	/**
	 * These are public, so their values can be set from outside this class. onDrawFrame zeroes
	 * them every frame when touch is disabled, and overwrites them from the orientation matrix
	 * when the sensor is enabled.
	 */
	public float angleX = 0;
	public float angleY = 0;
	public float angleZ = 0;

	private float sunX, sunY;
	private float pumpkinX, pumpkinY, pumpkinZ;
	float autoRotateX, autoRotateZ;
	float cameraShiftX, cameraShiftY;
	private float backgroundBrightness;

	private GregorianCalendar cal;

	BitmapFactory.Options bmfOptions;
	FloatBuffer fbMatSpecular;

	private float acceleration;
	/**
	 * Ring buffers of previousArraySize samples that getAverageAngles averages. They are
	 * zero-filled in the constructor and again on every setPreferences call.
	 */
	private float[] previousAzimuth, previousPitch, previousRoll;
	private float azimuth, pitch, roll;
	private float averageAzimuth, averagePitch, averageRoll;
	private final int numAsteroids = 8;
	
	private long startTime, endTime;
	
	private final short NUM_SEGMENTS_PLANET = 20;
	private final short NUM_SEGMENTS_MOON = 13;
	/**
	 * The number of planets that advancePlanet and getNextPlanet cycle through with modulo
	 * arithmetic. Only 0 (EARTH) and 1 (SATURN) are reachable.
	 */
	private final int NUM_PLANETS_CHANGE = 2;
	
	
	SphereGL earthObject;
	SphereGL earthCloudsObject;
	SphereGL earthMoonObject1;
	
	SphereGL saturnObject;
	SphereGL sunObject; 
	SimplePlane glareObject;
	Ring saturnRingObjectTop;
	Ring saturnRingObjectBottom;
	SphereGL skyObject; 
	SphereGL saturnMoonObject1, saturnMoonObject2, saturnMoonObject3, saturnMoonObject4;
	private Asteroid pumpkin;
	

	public static final int EARTH=0;
	public static final int SATURN=1;

	/**
	 * radiusSaturn sizes Earth, its cloud shell and Saturn with its rings. radiusSun also sets the
	 * glare plane size and the glare offset from the sun.
	 */
	float radiusSaturn = 2.0f, radiusSun = 3.0f;

	private final long randomSelectTimeInterval = 30*60*1000; //30 minutes
	/**
	 * The negative start value makes the first randomSelectPlanet call treat the 30-minute
	 * interval as already elapsed, so the first random switch happens at once.
	 */
	private long randomSelectTime0 = -9999;

	float angleMoon1, angleMoon2, angleMoon3, angleMoon4;
	float moonDistance1, moonDistance2, moonDistance3, moonDistance4;

	/**
	 * This is the user-chosen camera depth. onDrawFrame clamps it to [-45, -11] and uses it as z0
	 * only when the orientation sensor is on and no zoom is running.
	 */
	public float cameraDistance, previousCameraDistance;
	/**
	 * z0 is the base camera depth that computeAutoDistance oscillates around. Zoom transitions
	 * scale it by 5% per frame, and z is the oscillated value actually passed to glTranslatef.
	 */
	float z0 = -25;
	float z = z0;

	public static final  int AUTO_CHANGE_MODE_OFF = 0;
	public static final  int AUTO_CHANGE_MODE_BATTERY = 1;
	public static final  int AUTO_CHANGE_MODE_RANDOM = 2;
	/**
	 * showPlanet is the index of the planet being shown. It selects the draw branch, the light
	 * distance and the first mesh index through setPlanet.
	 */
	public int showPlanet;
	/**
	 * autoChangeModeModified holds the mode chosen through the toggles. It is copied into
	 * autoChangeMode only when advancePlanet completes a zoom-out, so a mode change never takes
	 * effect in the middle of a transition.
	 */
	int autoChangeModeModified;

	float speedY, speedX;

	/**
	 * lightDistance is the x position of both the sun mesh and the positional light. setPlanet
	 * overwrites it every frame: 50 for Earth and 70 for Saturn.
	 */
	float lightDistance=100;
	float lightX=lightDistance;
	float lightY=0;
	float lightZ=0;

	float []distance={0, 		   	 15,           30,             40,           55, 			70, 	 	90,		  110,       140,    	   170,		   200};
	float []radius={2.0f,				0.2f,		0.5f,		0.5f,		0.3f,			0.1f,	 	1.0f,	 	0.7f,		0.7f,		0.7f,		0.2f};
	float []oblateness={1,			1,				1,				1,				1,				1, 			0.97f, 		0.95f, 		1, 			1, 			1};
	float []period={1000,        2,            3,             4,			5, 			6, 		 	7,			 8,       	9, 			 10, 			 11};
	float []rotPeriod={10,			2,		   	9,			   	3,			   	3,		  	 0.1f, 		1, 			   1,         2, 			 2,			3};

	
	int []planet0IndexArray={1,3,4,5,7,10,11,16,23,30,32};
	/**
	 * planet0Index is the root index of the current planet's main mesh, set by setPlanet (3 for
	 * Earth, 6 for Saturn). Draw methods address moons, clouds and rings as fixed offsets from it.
	 */
	int planet0Index;


	float []distanceSatellite={1};
	float []radiusSatellite={0.2f};
	float []periodSatellite={1};
	float []rotPeriodSatellite={2};
	int []mapSatellite={R.drawable.map_moon_512x256};






	//================
	//User options
	//================

	//Enable/disable switches
	boolean showStars = true;
	/**
	 * Multiplies the rate at which angleSun grows. setPreferences sets it to half the speed
	 * preference, so a speed of 4 makes angleSun advance by 2 per minute.
	 */
	float autoFlightSpeed = 2;
	private boolean showPumpkin = false;
	boolean enableCameraShift = false;
	boolean enableTouch=true;
	boolean enableRedGiant=true;
	boolean enablePulsation=false;
    int autoChangeMode = AUTO_CHANGE_MODE_OFF;  // 0 off; 1 battery; 2 random
	boolean enableDither = false;
	boolean enableOrientationSensor = false;
	boolean enableDoubletap = true;
	
	/**
	 * scale is the uniform scale of the sun and both glares. Each frame it is reset to 1, then set
	 * by computeRedGiant and optionally multiplied by computePulsation.
	 */
	float scale = 1;

	/**
	 * Target frames per second. onDrawFrame sleeps off whatever is left of the 1000/frameRate
	 * millisecond budget.
	 */
	float frameRate = 30;

	
	
	//planet animation-related
	private int nextPlanetIndexIncrease = 1;
	float drawAllScale = 1.0f;
	/**
	 * These two flags form a state machine: idle (both false), zooming out, then zooming in.
	 * advancePlanetStart starts it, advancePlanet switches from out to in, and advancePlanetFinish
	 * returns it to idle.
	 */
	boolean advancingPlanetZoomOut = false;
	boolean advancingPlanetZoomIn = false;
	public int getAutoChangeModeModified() {
		return autoChangeModeModified;
	}

	
	//**********
	//Light and material
	//***********
	float[] lightPos = { lightDistance, 0, 0, 1 }; // initial light position
	/**
	 * A fourth component of 0 makes these directional lights shining along +z and -z. They light
	 * the top and bottom faces of the ring meshes in drawSaturnRings.
	 */
	float[] lightPosRingsTop = { 0, 0, +1000, 0.0f };      // initial light position
	float[] lightPosRingsBottom = { 0, 0, -1000, 0.0f };      // initial light position
	float[] rgba = {1, 1, 1, 1};
	float[] lightColorAmbient = {0.1f, 0.1f, 0.1f, 1.0f};
	float[] lightColorSpecular = {1.0f, 1.0f, 1.0f, 1.0f};
	float[] matSpecular = {1.0f, 1.0f, 1.0f, 1.0f};
	float[] lightColorDiffuse = {1f, 1f, 1f, 1f};
	float[] lightColorDiffuse2 = {0.8f, 0.8f, 0.8f, 1f};
	float[] lightColorDiffuse3 = {1f, 1f, 1f, 1f};
	float[] lightColorRings = {0.6f,0.6f,0.6f,0.6f};
	/**
	 * The sun colour for the current frame. getSunColor writes it, computePulsation dims g and b,
	 * and onDrawFrame copies it into the diffuse light, the ring light and the glare tint.
	 */
	float r, g, b; //floats from 0 to 1
	float glareIntensity; //floats from 0 to 1
	/**
	 * Battery thresholds that split getSunColor into colour bands: above 70, above 40, and
	 * everything at 40 or below.
	 */
	private final float WHITE_BATTERY = 100.0f;
	private final float YELLOW_BATTERY = 70.0f;
	private final float ORANGE_BATTERY = 40.0f;
	private final float RED_BATTERY = 0.0f;
	/**
	 * Read by computeRedGiant. onDrawFrame overwrites it every frame with 90 for Earth and 100
	 * otherwise, before it is read.
	 */
	int batteryLevel;

	
	//Orientation sensor
	
	private final int previousArraySize = 10;
	private int orientationCounter=0; 
	final float[] anglesInRadians = new float[3];
	/**
	 * The local midnight of the day onSurfaceCreated last ran. All animation angles count
	 * milliseconds from this value, so the same time of day gives the same scene.
	 */
	private long zeroTime;
	
	/**
	 * A 16-element matrix that is read in two ways when the orientation sensor is enabled: as the
	 * input to SensorManager.getOrientation, and directly through glMultMatrixf for the planet
	 * view.
	 */
	public float[] rotationMatrix = new float[16];
	
	/**
	 * When true, setPreferences keeps the current planet, camera distance and auto-change modes
	 * and only applies the other options.
	 */
	public boolean noSetPreferences=false;
	
	private SharedPreferences prefs;


	public void getMercury()
	{

	}

	public void getVenus()
	{
	}

	/**
	 * Builds the three Earth meshes in a fixed order (globe, clouds, moon), because drawEarth
	 * reaches them as planet0Index, +1 and +2.
	 */
	public void getEarth()
	{
		LogManager.log("getEarth", "start");
		earthObject   = new SphereGL(radiusSaturn,     1,   1, NUM_SEGMENTS_PLANET, 1);
		earthObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_earth_512x256, bmfOptions));
		
		// The cloud shell is 2% larger than the globe (2.04 against 2.0), so it sits just above
		// the surface and can be blended over it.
		earthCloudsObject   = new SphereGL(radiusSaturn*1.02f,     1,   1,      NUM_SEGMENTS_PLANET, 1);
		earthCloudsObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_earth_clouds_512x256, bmfOptions));

		earthMoonObject1 = new SphereGL(0.5f,    1, 1,  NUM_SEGMENTS_PLANET, 1);
		earthMoonObject1.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_moon_512x256, bmfOptions));	
		
		addMesh(earthObject);
		addMesh(earthCloudsObject); 
		addMesh(earthMoonObject1);
		LogManager.log("getEarth", "end");
	}

	public void getMars()
	{
		
	}

	public void getAsteroids()
	{
	}

	/**
	 * Adds the pumpkin at root index 13, which drawEggs hard-codes, followed by an untextured
	 * sphere at index 14. It also creates the Asteroid that supplies the pumpkin's position and
	 * rotation.
	 */
	public void getEggs()
	{
		PumpkinObject easterEggObject   = new PumpkinObject(1,  NUM_SEGMENTS_MOON);
		easterEggObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pumpkin_face2_512x256, bmfOptions));
		addMesh(easterEggObject);
		
		pumpkin = new Asteroid(30f, 0.06f, 30f);
		SphereGL sphere = new SphereGL(0.9f,0.9f,1,NUM_SEGMENTS_MOON,1);
		addMesh(sphere);	
	}

	public void getJupiter()
	{

	}

	/**
	 * Adds seven meshes in the order drawSaturn and drawSaturnRings expect: the planet, the top
	 * ring, the bottom ring, then four moons at planet0Index+3 to +6. The rings span 2.5 to 4.4
	 * units, from 1.25 to 2.2 times the planet radius.
	 */
	public void getSaturn()
	{
		saturnObject   = new SphereGL(radiusSaturn,     0.92f,   1, NUM_SEGMENTS_PLANET, 1); //oblate planet
		saturnObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_saturn_512x256, bmfOptions));
		
		saturnRingObjectTop = (new Ring (radiusSaturn*1.25f,radiusSaturn*2.2f, 0, 0, 0, +1));
		saturnRingObjectTop.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_saturnrings_transp_shadow_512x256, bmfOptions));
		
		saturnRingObjectBottom = (new Ring(radiusSaturn*1.25f,radiusSaturn*2.2f, 0, 0, 0, -1));
		saturnRingObjectBottom.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_saturnrings_transp_shadow_512x256, bmfOptions));

		saturnMoonObject1 = new SphereGL(0.3f,         1,   1,  NUM_SEGMENTS_MOON, 1);
		saturnMoonObject1.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_iapetus_512x256, bmfOptions));	

		saturnMoonObject2 = new SphereGL(0.5f,         1,   1, NUM_SEGMENTS_MOON, 1);
		saturnMoonObject2.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_enceladus_512x256, bmfOptions));	

		saturnMoonObject3 = new SphereGL(0.3f,         1,   1,  NUM_SEGMENTS_MOON, 1);
		saturnMoonObject3.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_mimas_512x256, bmfOptions));	

		saturnMoonObject4 = new SphereGL(0.9f,         1,   1,  NUM_SEGMENTS_MOON, 1);
		saturnMoonObject4.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_titan_512x256, bmfOptions));	

		addMesh(saturnObject);
		addMesh(saturnRingObjectTop);
		addMesh(saturnRingObjectBottom);
		addMesh(saturnMoonObject1);	
		addMesh(saturnMoonObject2);	
		addMesh(saturnMoonObject3);	
		addMesh(saturnMoonObject4);	


	}

	public void getUranus()
	{
	}

	public void getNeptune()
	{
	}

	public void getPluto()
	{
	}

	/**
	 * Resets rotation state and loads all meshes. The first three additions fix indices 0 (sky), 1
	 * (glare) and 2 (sun), which onDrawFrame uses directly. Calling it a second time without
	 * clearMesh would append duplicates and leave the hard-coded indices pointing at the first
	 * copies.
	 */
	public void setPlanets()
	{
		angleX = 0;
		angleY = 0;
		angleZ = 0;
		autoRotateX=0;
		autoRotateZ=0;

		backgroundBrightness = 0;
		fov = 50;
		bmfOptions = new BitmapFactory.Options();
		bmfOptions.inPurgeable = true;

		// The sky sphere has radius 1000, which lies inside the 2000 far plane set in
		// onSurfaceChanged. It is drawn with the camera at its centre.
		skyObject   = new SphereGL(1000,     1,   -1, (short) 8, 1); 
		skyObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_eso_milkyway_2048x1024, bmfOptions));

		sunObject = new SphereGL(radiusSun,   1,  1, NUM_SEGMENTS_MOON, 1);
		sunObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.map_sun_512x256, bmfOptions));				

		// The glare is a flat textured square 10 sun radii wide. It is drawn twice per frame as an
		// additive sprite.
		glareObject = new SimplePlane(radiusSun*10,radiusSun*10);
		glareObject.loadBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.glare1_256x256, bmfOptions));				


		//The order of adding defines the indices used by root.draw()
		addMesh(skyObject);
		addMesh(glareObject);
		addMesh(sunObject);

		// The call order of these builders fixes planet0Index: Earth's meshes start at index 3 and
		// Saturn's at index 6.
		getEarth();
		getSaturn();
		getEggs();
		

	}
	
	/**
	 * Copies the user options into the fields that the next onDrawFrame reads. It assumes the
	 * constructor has already allocated the orientation history arrays.
	 */
	public void setPreferences(boolean stars, boolean touch, int speed, boolean cameraShift
			, boolean redGiant, boolean pulsation
			, int autoChangeMode
			, boolean orientationSensor, int showPlanet, boolean dither
			, float fps
			, boolean doubleTap
			, boolean pumpkin
			)
	{
		LogManager.log("MyRenderer:setPreferences", "start");
		showStars = stars;
		showPumpkin = pumpkin;
		enableTouch = touch;
		// The integer speed is halved as a float, so a speed of 3 gives 1.5 rather than 1.
		autoFlightSpeed = speed/2f;
		enableCameraShift = cameraShift;
		enableRedGiant=true;
		enablePulsation=pulsation;
		enableOrientationSensor = orientationSensor;
		enableDither = dither;
		frameRate = fps;
		enableDoubletap = doubleTap;
		

			for (int i=0; i<previousArraySize; i++)
			{
			previousAzimuth[i]=0;
			previousPitch[i]=0;
			previousRoll[i]=0;
			}


		// Only when this flag is false are the planet, the camera depth (-25) and both auto-change
		// mode fields reset. Otherwise a running transition keeps its state.
		if (noSetPreferences == false)
		{
		this.showPlanet = showPlanet;
		z0 = -25;
		cameraDistance = z0;
		
        this.autoChangeMode = autoChangeMode;
        this.autoChangeModeModified = autoChangeMode;
		}
	}

	/**
	 * Cycles the pending mode 0, 1, 2, 0 through a modulo of 3. The active autoChangeMode changes
	 * only at the next advancePlanet.
	 */
	public void toggleAutoChangePlanet()
	{
		
        autoChangeModeModified++;
        autoChangeModeModified = autoChangeModeModified % 3;
        
        LogManager.log("MyRenderer:toggleAutoChangePlanet:autoChangeModeModified", autoChangeModeModified);
  
	}
	public void setAutoChangePlanet(int value)
	{
        autoChangeModeModified = value;
    }
    
	public void toggleOrientationSensor()
	{
		enableOrientationSensor = !enableOrientationSensor;		
	}
	public boolean getOrientationSensor()
	{
		return enableOrientationSensor;		
	}

	/**
	 * Requests a switch to another planet, stepping by index. The step is stored even when a zoom
	 * is already running, in which case it affects that zoom's destination if advancePlanet has
	 * not yet run. A new zoom-out starts only when the machine is idle; onDrawFrame drives the
	 * rest.
	 */
	public void advancePlanetStart(int index)
	{
		LogManager.log("advancePlanetStart", "start");
		LogManager.log("advancePlanetStart:advancingPlanetZoomOut", advancingPlanetZoomOut);
		LogManager.log("advancePlanetStart:advancingPlanetZoomIn", advancingPlanetZoomIn);
		LogManager.log("advancePlanetStart:nextPlanetIndexIncrease", index);

		nextPlanetIndexIncrease = index;
		//Only proceed to next planet if no other zooming is active
		if ( (advancingPlanetZoomOut == false) && (advancingPlanetZoomIn  == false) )
		{
			advancingPlanetZoomOut = true;
		
			LogManager.log("advancePlanetStart", "end");
			LogManager.log("advancePlanetStart:advancingPlanetZoomOut", advancingPlanetZoomOut);
			LogManager.log("advancePlanetStart:advancingPlanetZoomIn", advancingPlanetZoomIn);		
		}
	}
	
	
	/**
	 * Runs at the deepest point of a zoom-out. It flips the machine to zoom-in, moves showPlanet,
	 * recomputes the light and mesh index, and applies the pending auto-change mode.
	 */
	private void advancePlanet()
	{
		LogManager.log("advancePlanet", "start");
		LogManager.log("advancePlanet:advancingPlanetZoomOut", advancingPlanetZoomOut);
		LogManager.log("advancePlanet:advancingPlanetZoomIn", advancingPlanetZoomIn);
		LogManager.log("advancePlanet:showPlanet", showPlanet);
		LogManager.log("advancePlanet:enableAutochange", autoChangeMode);
		LogManager.log("advancePlanet:nextPlanetIndexIncrease", nextPlanetIndexIncrease);
		
		advancingPlanetZoomOut = false;
		advancingPlanetZoomIn = true;
		
		// Wraps with modulo 2, and a negative result becomes 1. With Saturn shown (1) and a step
		// of +1, the result is 2 % 2 = 0, Earth. With Earth shown and a step of -1, -1 is mapped
		// to 1, Saturn.
		showPlanet= showPlanet + nextPlanetIndexIncrease;

		if (showPlanet<0) 
			showPlanet = 1;
		showPlanet = showPlanet % NUM_PLANETS_CHANGE;

        	setPlanet(showPlanet); //set correct lightDistance and planet mesh index
        
        //Apply the auto change mode selected while zooming
        autoChangeMode = autoChangeModeModified;
        
            

		LogManager.log("advancePlanet", "end");
		LogManager.log("advancePlanet:advancingPlanetZoomOut", advancingPlanetZoomOut);
		LogManager.log("advancePlanet:advancingPlanetZoomIn", advancingPlanetZoomIn);
		LogManager.log("advancePlanet:showPlanet", showPlanet);
		LogManager.log("advancePlanet:enableAutochange", autoChangeMode);
	}
	
	
	
	/**
	 * Returns the zoom state machine to idle. It is called by onDrawFrame once z0 has grown back
	 * above -25.
	 */
	private void advancePlanetFinish()
	{	

		advancingPlanetZoomIn = false;

		LogManager.log("advancePlanetFinish", "end");
		LogManager.log("advancePlanetFinish:advancingPlanetZoomOut", advancingPlanetZoomOut);
		LogManager.log("advancePlanetFinish:advancingPlanetZoomIn", advancingPlanetZoomIn);
		LogManager.log("advancePlanetFinish:showPlanet", showPlanet);
	}

	
	/**
	 * Predicts the planet advancePlanet would choose, using the same wrapping arithmetic. Whenever
	 * a pending auto-change mode is active (1 or 2), it reports 0 instead.
	 */
	public int getNextPlanet()
	{
		int nextPlanet = showPlanet + nextPlanetIndexIncrease;
			if (nextPlanet<0) nextPlanet = 1;
            nextPlanet = nextPlanet % NUM_PLANETS_CHANGE;

		if (autoChangeModeModified>0) nextPlanet=0; //Random, battery
		
		return nextPlanet;

	}
	
	/**
	 * While zooming out, the scene still shows the old planet, but this reports the destination so
	 * callers see the upcoming view.
	 */
	public int getCurrentPlanet()
	{
		int currentPlanet = showPlanet;
			
		if (advancingPlanetZoomOut)
			currentPlanet = getNextPlanet();
		
		return currentPlanet;

	}


	
	public String getOrientationSensorText()
	{

		String text;
		if (enableOrientationSensor==true) text = context.getString(R.string.OrientationSensorEnabled); else text = context.getString(R.string.OrientationSensorDisabled);
		
		return text;
	}
	
	/**
	 * Builds the label by indexing the Objects string array with getNextPlanet, so that array
	 * needs at least NUM_PLANETS_CHANGE entries.
	 */
	public String getCurrentViewText()
	{

		String text;
		
		int nextPlanet = getNextPlanet();
		
		text = context.getString(R.string.GoingTo) + " " + context.getResources().getStringArray(R.array.Objects)[nextPlanet];
			
		
		return text;
	}
	
	/**
	 * Loads all meshes through setPlanets before anything else, so the root indices are fixed
	 * before any frame is drawn. It then allocates the sensor history buffers and seeds the random
	 * generator from the current time.
	 */
	public MyRenderer(Context c)
	{
		prefs = c.getSharedPreferences(MyWallpaperService.PREFERENCES, Context.MODE_PRIVATE);
		root = new Group();
		context = c;
		setPlanets();
		
    	batteryLevel=100;


		previousAzimuth = new float[previousArraySize];
		previousPitch = new float[previousArraySize];
		previousRoll = new float[previousArraySize];

		for (int k=0;k<previousArraySize;k++)
		{
			previousAzimuth[k] = 0;
			previousPitch[k] = 0;
			previousRoll[k] = 0;
		}


		GregorianCalendar currentTime = new GregorianCalendar();
		generator = new Random(currentTime.getTimeInMillis() );
		
	}



	/**
	 * Writes the arithmetic mean of each 10-sample history into the average fields. For example,
	 * azimuth samples of nine zeros and one 50 give an average of 5.
	 */
	private void getAverageAngles()
	{
		averageAzimuth = 0;
		averagePitch = 0;
		averageRoll = 0;
		for (int i=0; i<previousArraySize; i++)
		{
			averageAzimuth +=previousAzimuth[i];
			averagePitch +=previousPitch[i];
			averageRoll +=previousRoll[i];
		}

		averageAzimuth/=previousArraySize;
		averagePitch/=previousArraySize;
		averageRoll/=previousArraySize;


	}


	
	public void setAcceleration(float value){acceleration = value;}

	public void setBatteryLevel(int level){batteryLevel = level;}


	
	/**
	 * Chooses the light distance and first mesh index from the showPlanet field. Every value other
	 * than EARTH falls back to the Saturn setup.
	 */
	public void setPlanet(int planetType)
	{
		switch(showPlanet)
		{			
		case EARTH:  lightDistance=50;  planet0Index=3; break;
		case SATURN:  lightDistance=70;  planet0Index=6; break;
		default: lightDistance=70;  planet0Index=6; break;

		}		
	}



	public void autoSelectPlanet()
	{

	}




	/**
	 * Switches planets when more than 30 minutes have passed since the last switch. The timestamp
	 * is updated before advancePlanetStart runs, so a request refused because a zoom is in
	 * progress still waits a full interval.
	 */
	public void randomSelectPlanet()
	{
		long currentTime = System.currentTimeMillis();
	    LogManager.log("MyRenderer:randomSelectPlanet:currentTime", currentTime);
	    LogManager.log("MyRenderer:randomSelectPlanet:randomSelectTime0", randomSelectTime0);
	    LogManager.log("MyRenderer:randomSelectPlanet:randomSelectTimeInterval", (double) randomSelectTimeInterval);
	    LogManager.log("MyRenderer:randomSelectPlanet:currentTime - randomSelectTime0 ", currentTime - randomSelectTime0);

		Random rand = new Random();
		
		// Random.nextInt(1) can only return 0, so the step is always +1.
		int randomIncrease = rand.nextInt(1) + 1;
		
		if (currentTime-randomSelectTime0 > randomSelectTimeInterval)
		{
			randomSelectTime0 = currentTime;
			advancePlanetStart(randomIncrease);
		}
	}

	
	
	/**
	 * Colours the sun from batteryLevel and shrinks it as the level rises: scale = 5 * (1.1 - (0.2
	 * + 0.8 * level / 100)). Level 90 gives 5 * 0.18 = 0.9, level 100 gives 0.5, and level 0 would
	 * give 4.5.
	 */
	public void computeRedGiant()
	{

		if (enableRedGiant == true)
		{
			getSunColor(batteryLevel);
			scale = (float) (1.1 - (float) (0.20+0.80*(batteryLevel/100.0)));
			scale = 5f*scale;
		}
		else
		{
			getSunColor(WHITE_BATTERY);
			scale=1;
		}

	}


	/**
	 * Makes the sun breathe by multiplying scale, and dividing g and b, by a factor in [0.8, 1.2].
	 * The swing is sin(angle/20), and its amplitude drifts slowly with sin(angle/1000). It must
	 * run after computeRedGiant, which resets these values.
	 */
	public void computePulsation(float angle)
	{
	double amplitude = 0.2*Math.sin(angle/1000f);
	float pulsFactor = (float) (1 + Math.sin((float) (angle/20.0))*amplitude);

	// The factor never drops below 0.8, so the division cannot be by zero. A larger factor makes
	// the sun bigger and redder: g = 0.9667 / 1.2 gives about 0.81.
	g/=pulsFactor;
	b/=pulsFactor;
	scale*=pulsFactor;

	}



	/**
	 * Adds three sine terms of angleSun to z0 with amplitudes 7, 5 and 2. The offset stays within
	 * ±14·factor, so with z0 = -25 the camera depth stays between -39 and -11.
	 */
	private float computeAutoDistance(float factor) 
	{
		float distance = (float) (z0 + 7f*factor*Math.sin(10*angleSun) + 5f*factor*Math.sin(3*angleSun+2) + 2f*factor*Math.sin(5*angleSun+1));

		return distance;
	}



	/**
	 * Draws one frame in a fixed order: animation clock, sun colour, planet switching and camera
	 * depth, view rotation, the sky, then lights, the planet, the pumpkin, the sun, two glares,
	 * and Saturn's rings last. Transparent parts are drawn after the opaque ones so blending has
	 * the finished depth buffer behind it. A sleep at the end holds the frame rate.
	 */
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		startTime = System.currentTimeMillis();


		cal =  (GregorianCalendar) Calendar.getInstance();

		// Dividing by 60000 makes angleSun count minutes since midnight, scaled by speed. Dividing
		// by 200 makes angleObject count 5 units per second.
		angleSun = (float) (autoFlightSpeed*(cal.getTimeInMillis()-zeroTime)/60000.0);
		angleObject = (float) ((cal.getTimeInMillis()-zeroTime)/200.0);

		GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);


		GLES10.glLoadIdentity();

		r=1;g=1;b=1;
		scale=1;
		//====================
		//Display red giant Sun
		//====================

		if (showPlanet==EARTH) {
			// Earth always uses level 90 and other planets level 100, so the sun colour and size
			// depend on the planet shown.
			batteryLevel=90;
		}
		else
		{
			batteryLevel=100;

		}

		computeRedGiant();

		if (enablePulsation == true)
			computePulsation(angleObject);

		lightColorDiffuse[0] = r;
		lightColorDiffuse[1] = g;
		lightColorDiffuse[2] = b;

		lightColorRings[0] = r*0.6f;
		lightColorRings[1] = g*0.6f;
		lightColorRings[2] = b*0.6f;


		// Mode 1 calls an empty method. Mode 2 may start a zoom-out every 30 minutes.
		if (autoChangeMode == AUTO_CHANGE_MODE_BATTERY)
			autoSelectPlanet();		
		else if (autoChangeMode == AUTO_CHANGE_MODE_RANDOM)
			randomSelectPlanet();
		
		setPlanet(showPlanet);

		// The light is positional (w = 1) and is uploaded after the scene rotations, so it rotates
		// with the planets and stays inside the sun mesh drawn at the same x.
		lightPos[0] = lightDistance; //moves sun with each planet


        if (advancingPlanetZoomOut)
            {
            // Each frame z0 is multiplied by 1.05. Starting at -25 it passes -500 after about 62
            // frames (-25 · 1.05^62 ≈ -515), and only then is the planet switched.
            z0+=0.05f*z0;
    		z = computeAutoDistance(1);
            if (z0<-500)
                {
                advancePlanet();         
                // Resetting the user distance means the new planet is shown at the default depth
                // once the zoom-in ends.
                cameraDistance=-25;
                }
            }
        else if (advancingPlanetZoomIn)
        {
            // Each frame z0 is multiplied by 0.95. From about -515 it needs roughly 59 frames to
            // climb back above -25.
            z0-=0.05f*z0;
    		z = computeAutoDistance(1);
        if (z0>-25) advancePlanetFinish();
        }
        else
        {
        	if (enableOrientationSensor)
        	{
        	    // Keeps the user-controlled depth between -45 and -11 before it becomes z0.
        	    if (cameraDistance > -11) 	cameraDistance = -11; //closest allowed
        	    else
        	    if (cameraDistance < -45) 	cameraDistance = -45; //farthest allowed
        	    z0=cameraDistance;
        	}
        	else z0= -25;



            // The clamp matters only for z0 values near -11: -11 plus the maximum offset of 14
            // would put the camera at +3, inside the sun side of the scene.
            z = computeAutoDistance(1);
            //Sun close-up is never allowed
            if (z>-11) z=-11;


        }
        LogManager.log("showPlanet", showPlanet);
        LogManager.log("z0", z0);
        LogManager.log("z", z);




        if (enableCameraShift==true){
		// The camera shift mixes sines of angleSun so the view drifts sideways and vertically by a
		// few units when enabled.
		cameraShiftX = (float) (Math.sin(3*angleSun)*2.354f+Math.sin(3*angleSun)+Math.sin(angleSun));
		cameraShiftY = (float) (Math.sin(2+4*angleSun)*2.354f+Math.sin(1+5*angleSun)+Math.sin(angleSun));
		}
		else
		{
			cameraShiftX = 0;
			cameraShiftY = 0;			
		}		

        if (enableTouch==false) //no touch controlled rotation
		{
			angleX = 0;
			angleY = 0;
			angleZ = 0;

		}
        


		if (enableOrientationSensor) 
        {
			// Sensor mode stops the automatic rotation and takes the view angles from the device
			// orientation. The roll is negated before it is converted to degrees.
			autoRotateX=autoRotateZ=0;
			SensorManager.getOrientation(rotationMatrix, anglesInRadians);
			// orientation[0] = azimuth, rotation around the Z axis. (-PI,PI].
			// orientation[1] = pitch, rotation around X axis. [-PI/2,PI/2].
			// orientation[2] = roll, rotation around Y axis [-PI, PI].

			angleZ = (float) Math.toDegrees( anglesInRadians[0]  ); //azimuth
			angleX = (float) Math.toDegrees( anglesInRadians[1]  ); //pitch
			angleY = (float) Math.toDegrees( -anglesInRadians[2]  ); //roll

	    }
		else
		{
		   // Without the sensor, the scene turns slowly with angleSun. At angleSun = 0,
		   // autoRotateX is 1035.4 degrees and autoRotateZ is about 1086.
		   autoRotateX = (float) (100.0*(10.354f + 10*Math.sin(angleSun/10f) + 5*Math.sin(angleSun/20f)));	
		   autoRotateZ = (float) (100.0*(0  + 20*Math.cos(1 + angleSun/16f)) + 10*Math.sin(2.5 + angleSun/30f));
	    }		




		//Stars
		//--------

        GLES10.glDisable(GL10.GL_LIGHTING);


		//Rotating stars
		//---------------------
		if (showStars == true)
		{
			// The stars are drawn inside their own matrix push, without the camera translation, so
			// the sky stays centred on the viewer and only rotates.
			GLES10.glPushMatrix();
			if (enableOrientationSensor == false)
			{
				GLES10.glRotatef(angleX,1,0,0);
				GLES10.glRotatef(angleY,0,1,0);
			}
			else
			{
			    GLES10.glRotatef(angleY,0,1,0);
			    GLES10.glRotatef(angleX,1,0,0);
			    GLES10.glRotatef(angleZ, 0, 0, 1);
			}
		  GLES10.glRotatef(autoRotateX,1,0,0);
		  GLES10.glRotatef(autoRotateZ,0,0,1);
		 
		  // A very slow extra spin of angleObject/1000 degrees makes the stars turn even when the
		  // view is still.
		  GLES10.glRotatef(angleObject/1000f , 1, 1, 0);
		    GLES10.glRotatef(45 , 0, 0, 1);
		      
		  
		//Draw first so it appears at the back of the scene
			root.draw(0);
		// The pop restores identity, and the planet transform is built fresh on it. The camera
		// translation comes first so every later rotation turns the scene about its own origin.
		GLES10.glPopMatrix();	
		}

		//===========
		//Planets
		//=========

		GLES10.glTranslatef(cameraShiftX, cameraShiftY, z);


	    if (enableOrientationSensor == false)
	    {
		GLES10.glRotatef(angleX,1,0,0);
		GLES10.glRotatef(angleY,0,1,0);
		
		}
	    else
	    {
	    // In sensor mode the planets use the full orientation matrix, while the stars use the
	    // Euler angles taken from it.
	    GLES10.glMultMatrixf(rotationMatrix, 0);
	    }

	    
	    GLES10.glRotatef(autoRotateX,1,0,0);
	    GLES10.glRotatef(autoRotateZ,0,0,1);
	    
	    
	    // The light is uploaded after the rotations so its position is transformed into the
	    // rotated scene.
	    GLES10.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPos,  0);
	    GLES10.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightColorAmbient,  0);
	    GLES10.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightColorDiffuse,  0);
	    GLES10.glMaterialf(GL10.GL_FRONT,  GL10.GL_DIFFUSE  ,  0 );
	      GLES10.glEnable(GL10.GL_LIGHTING);

		GLES10.glEnable(GL10.GL_LIGHT0); 
	   
	   
	   // This picks the opaque planet pass. Saturn's rings are drawn separately near the end of
	   // the frame, after the sun and glares.
	   switch(showPlanet)
	   {
	   case EARTH: 
		   drawEarth(gl); 
		   break;
	   case SATURN: 
		   drawSaturn(gl);  
		   break;
	   default:
		   drawSaturn(gl);
		   break;
	   }

	   	    
	    if (showPumpkin) drawEggs();
	    
	  //sun
	        GLES10.glPushMatrix();
	        
			// The sun is drawn unlit and tinted with r, g, b at the light's position, so its
			// colour matches the light it casts.
			GLES10.glTranslatef(lightDistance, 0, 0);
			GLES10.glScalef(scale, scale, scale);
	        GLES10.glDisable(GL10.GL_LIGHTING);		
	        
			GLES10.glColor4f(r, g, b,1);
			root.draw(2);
			GLES10.glColor4f(1, 1, 1,1); //reset to default once the sun is drawn
		GLES10.glPopMatrix();	
		
		
		//sunglare1 
        GLES10.glPushMatrix();
        
		
        // The two glares sit 1.2 scaled sun radii on either side of the sun along x. Each is
        // turned back to face the camera.
        GLES10.glTranslatef(lightDistance+radiusSun*scale*1.2f, 0, 0);
		GLES10.glScalef(scale, scale, scale);
        GLES10.glDisable(GL10.GL_LIGHTING); //must have lighting disabled to show ANY color		

        GLES10.glEnable(GL10.GL_BLEND);
        
        glareIntensity = (float) (0.9+0.1*Math.sin(angleObject*0.01));
		GLES10.glColor4f(r*glareIntensity, g*glareIntensity, b*glareIntensity,1);
        
	        // SRC_ALPHA with ONE blends additively, so the glare only brightens what lies behind
	        // it.
	        GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        
        // Outside sensor mode these four rotations undo the scene rotations in reverse order,
        // turning the glare plane back toward the viewer. The later spin of angleObject·0.3 then
        // only turns it in the screen plane.
        GLES10.glRotatef(-autoRotateZ,0,0,1);
        GLES10.glRotatef(-autoRotateX,1,0,0);

        if (enableOrientationSensor == false)
        {
        GLES10.glRotatef(-angleY,0,1,0);
        GLES10.glRotatef(-angleX,1,0,0);
      	}
        else
        {
        GLES10.glRotatef(-angleZ,0,0,1);
        GLES10.glRotatef(-angleX,1,0,0);
        GLES10.glRotatef(-angleY,0,1,0);        	

        }
        
        
        GLES10.glRotatef(angleObject*0.3f, 0, 0, 1);
      	
        root.draw(1);
        GLES10.glDisable(GL10.GL_BLEND);
		GLES10.glColor4f(1, 1, 1, 1); //reset to default once the glare is drawn
        GLES10.glEnable(GL10.GL_LIGHTING);
		GLES10.glPopMatrix();	
	        
			
      //sunglare 2
        GLES10.glPushMatrix();
        
		
        GLES10.glTranslatef(lightDistance-radiusSun*scale*1.2f, 0, 0);
		GLES10.glScalef(scale, scale, scale);
        GLES10.glDisable(GL10.GL_LIGHTING); //must have lighting disabled to show ANY color		

        GLES10.glEnable(GL10.GL_BLEND);
        
        glareIntensity = (float) (0.9+0.1*Math.sin(3+angleObject*24.2543/1000));
		GLES10.glColor4f(r*glareIntensity, g*glareIntensity, b*glareIntensity,1);
        
		GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        
        GLES10.glRotatef(-autoRotateZ,0,0,1);
        GLES10.glRotatef(-autoRotateX,1,0,0);

        if (enableOrientationSensor == false)
        {
        GLES10.glRotatef(-angleY,0,1,0);
        GLES10.glRotatef(-angleX,1,0,0);
      	}
        else
        {
        GLES10.glRotatef(-angleZ,0,0,1);
        GLES10.glRotatef(-angleX,1,0,0);
        GLES10.glRotatef(-angleY,0,1,0);        	

        }
        
        
		// The second glare spins the opposite way (angleObject·-0.4) with its own flicker phase,
		// so the two sprites never line up.
		GLES10.glRotatef(-angleObject*.4f, 0, 0, 1);
        root.draw(1);
        GLES10.glDisable(GL10.GL_BLEND);
		GLES10.glColor4f(1, 1, 1, 1); //reset to default once the glare is drawn
        GLES10.glEnable(GL10.GL_LIGHTING);
		GLES10.glPopMatrix();	
	        
			
	        // Saturn's rings come after every opaque object and both glares, so their alpha
	        // blending composites over the finished scene.
	        switch(showPlanet)
	        {
	        case SATURN: 	drawSaturnRings(gl);  break;
	        default: break;
	        }
	        
	        
		endTime = System.currentTimeMillis();

		// The frame budget is 1000/frameRate ms. At 30 fps a 10 ms frame sleeps (long)(33.33 - 10)
		// = 23 ms, and a frame that already took longer does not sleep.
		if ((endTime-startTime) < (1000f/frameRate))
		{
			try {
	        	Thread.sleep((long) (1000f/frameRate-(endTime-startTime)));
	        } catch (InterruptedException e) {
	    		e.printStackTrace();
	    		}
		}
	}


	/**
	 * The mesh's index for root.draw and root.get is its position in the order of addMesh calls.
	 */
	public void addMesh(Mesh m)
	{
		root.add(m);
	}

	public void clearMesh()
	{
		root.clear();
	}

	/**
	 * Sets a perspective projection with a far plane of 100000, wider than the 2000 used in
	 * onSurfaceChanged.
	 */
	void setProjectionMatrix(GL10 gl, int w, int h) {
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLU.gluPerspective(gl, fov, (float) w / h, 1, 100000);
	}

	
	
	/**
	 * Sets fixed GL state once per surface. It also resets zeroTime, so all animation angles
	 * restart from the current day's midnight.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES10.glClearColor(backgroundBrightness, backgroundBrightness, backgroundBrightness, 1);
		GLES10.glClearDepthf(1);
		GLES10.glEnable(GLES10.GL_DEPTH_TEST);
		GLES10.glDepthFunc(GLES10.GL_LEQUAL);
		GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
		GLES10.glShadeModel(GLES10.GL_SMOOTH);  // Enable Smooth Shading
		// Dithering follows the preference only when a surface is created; changing enableDither
		// later has no effect until the surface is recreated.
		if (enableDither == true) GLES10.glEnable(GLES10.GL_DITHER); else GLES10.glDisable(GLES10.GL_DITHER);
		GLES10.glEnable(GLES10.GL_NORMALIZE); 

		// cal0 copies today's year, month and day with the hour, minute and second set to zero,
		// giving local midnight.
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		GregorianCalendar cal0 = new GregorianCalendar();
		cal0.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE) , 0,0,0);

		zeroTime = cal0.getTimeInMillis();
		LogManager.log("zerotime", zeroTime);

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;
		GLES10.glViewport(0, 0, w, h);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// The far plane at 2000 keeps the radius-1000 sky sphere visible from the camera at its
		// centre.
		GLU.gluPerspective(gl, fov, (float) w / h, 1, 2000);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		LogManager.log("OpenGLRenderer:onSurfaceChanged", "");

	}

	private void rootMeanSquareBuffer(float avgValue, float newValue)
	{
        int N=20;
        avgValue+=200;
        avgValue+=200;
        avgValue+=200;
        newValue+=200;
        newValue+=200;
        newValue+=200;
        avgValue = (float) Math.sqrt( ( (N*avgValue*avgValue + newValue*newValue)/(N+1) ) );
        avgValue-=200;
        newValue-=200;
	}

	
	
	/**
	 * Spins the mesh at planet0Index about z by angleObject/3.
	 */
	public void drawMercury(GL10 gl)
	{

	        GLES10.glPushMatrix();
	            
			GLES10.glEnable(GL10.GL_LIGHT0);		


	            //Rotation about its axis
			GLES10.glRotatef(angleObject/3f, 0, 0, 1);
	           
	            root.draw(planet0Index); 
			GLES10.glPopMatrix();	

	}	

		/**
		 * Spins the mesh at planet0Index about z by angleObject/3.
		 */
		public void drawVenus(GL10 gl)
	{

	        GLES10.glPushMatrix();
	            
			GLES10.glEnable(GL10.GL_LIGHT0);		


	            //Rotation about its axis
			GLES10.glRotatef(angleObject/3f, 0, 0, 1);
	           
	            root.draw(planet0Index); 
			GLES10.glPopMatrix();	

		}	
	
	/**
	 * Draws the globe, the clouds and the moon from planet0Index, +1 and +2, each in its own
	 * matrix push so the transforms do not stack.
	 */
	public void drawEarth(GL10 gl)
	{


		GLES10.glPushMatrix();

		GLES10.glEnable(GL10.GL_LIGHT0);
		GLES10.glRotatef(angleObject/3f, 0, 0, 1);
		root.draw(planet0Index); //earth
		GLES10.glPopMatrix();	
		
		
		




		//clouds
		GLES10.glPushMatrix();
		GLES10.glEnable(GL10.GL_LIGHT0);
		
        
		// The cloud layer is added on top of the globe, and it spins faster (angleObject/1.3
		// against /3) so it visibly drifts over the surface.
		GLES10.glEnable(GL10.GL_BLEND);
        GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		GLES10.glRotatef(angleObject/1.3f, 0, 0, 1); 
		root.draw(planet0Index + 1);  //clouds
		GLES10.glDisable(GL10.GL_BLEND);

        GLES10.glPopMatrix();	
	

				
				//moon				
				GLES10.glPushMatrix();

				GLES10.glEnable(GL10.GL_LIGHT0);

      		    angleMoon1 = angleObject;
      		    GLES10.glRotatef(angleMoon1, 0, 0, 1);
      				// The moon orbits at angleObject degrees while its distance swings between 5
      				// and 7 with the sine of the same angle.
      				moonDistance1 = (float) (6f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
      				GLES10.glTranslatef(moonDistance1, 0, 0);
      				GLES10.glRotatef(-90, 1, 0, 0);
      				root.draw(planet0Index+2);
				GLES10.glPopMatrix();	
				
	
	}



	/**
	 * Draws the mesh at planet0Index on a 30±1 unit orbit at twice its size. It then draws the
	 * mesh at planet0Index+1 at the centre, turned 180 degrees and also doubled.
	 */
	public void drawMoon(GL10 gl)
	{
		GLES10.glPushMatrix();
		
		GLES10.glEnable(GL10.GL_LIGHT0);

		      	angleMoon1 = angleObject/3f;
				GLES10.glRotatef(angleMoon1, 0, 0, 1);
				moonDistance1 = (float) (30f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
				GLES10.glTranslatef(moonDistance1, 0, 0);
				GLES10.glRotatef(angleObject*1f, 0, 0, 1); 
				GLES10.glScalef(2f, 2f, 2f);
				root.draw(planet0Index);
				GLES10.glPopMatrix();	
				
								
				GLES10.glPushMatrix();

		      	angleMoon1 = angleObject/3f;
				GLES10.glRotatef(angleMoon1, 0, 0, 1);
				GLES10.glRotatef(+180, 0, 0, 1); 
				GLES10.glScalef(2f, 2f, 2f);
				root.draw(planet0Index + 1);
				GLES10.glPopMatrix();	



	}



	


	/**
	 * Draws the planet at planet0Index, then two moons at +1 and +2 on orbits of 4±1 and 7±1, each
	 * scaled unevenly on its axes.
	 */
	public void drawMars(GL10 gl)
	{
		
		GLES10.glPushMatrix();

		GLES10.glEnable(GL10.GL_LIGHT0);
		GLES10.glRotatef(angleObject/3f, 0, 0, 1);
		root.draw(planet0Index);
		GLES10.glPopMatrix();	
		
		
		
//first moon
				GLES10.glPushMatrix();

      		    angleMoon1 = angleObject;
      		    GLES10.glRotatef(angleMoon1, 0, 0, 1);
      				moonDistance1 = (float) (4f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
      				GLES10.glTranslatef(moonDistance1, 0, 0);
      				GLES10.glRotatef(angleObject*2f, 0, 0, 1); 
					GLES10.glScalef(0.8f, 1.1f, 0.8f);
      				
      				root.draw(planet0Index + 1);
				GLES10.glPopMatrix();	

				
				
//second moon
				GLES10.glPushMatrix();

      		    angleMoon2 = angleObject/1.7f;
      		    GLES10.glRotatef(angleMoon2, 0, 0, 1);
				moonDistance2 = (float) (7f + 1f*Math.sin(Math.toRadians(angleMoon2) + 1)); 
				GLES10.glTranslatef(moonDistance2, 0, 0);
				GLES10.glRotatef(angleObject*1.7f, 0, 0, 1); 
				GLES10.glScalef(1.1f, 0.9f, 0.9f);
				root.draw(planet0Index + 2);
				GLES10.glPopMatrix();	

	
	}

	

	public void drawAsteroids(GL10 gl)
	{

	}



	/**
	 * Draws the planet at planet0Index, then four moons at +1 to +4. Their orbits are 6, 10, 14
	 * and 18 units (each ±1), and each moon runs slower than the one inside it.
	 */
	public void drawJupiter(GL10 gl)
	{
		
		GLES10.glPushMatrix();

		GLES10.glEnable(GL10.GL_LIGHT0);
		GLES10.glRotatef(angleObject/3f, 0, 0, 1);
		root.draw(planet0Index);
		GLES10.glPopMatrix();	
		
		
		
			GLES10.glPushMatrix();

      		    angleMoon1 = angleObject;
      		    GLES10.glRotatef(angleMoon1, 0, 0, 1);
      				moonDistance1 = (float) (6f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
      				GLES10.glTranslatef(moonDistance1, 0, 0);
      				GLES10.glRotatef(angleObject*2f, 0, 0, 1); 
      				root.draw(planet0Index + 1);
				GLES10.glPopMatrix();	
			


			GLES10.glPushMatrix();

      			angleMoon2 = angleObject/1.7f;
	      		GLES10.glRotatef(angleMoon2, 0, 0, 1);
				moonDistance2 = (float) (10f + 1f*Math.sin(Math.toRadians(angleMoon2) + 1)); 
				GLES10.glTranslatef(moonDistance2, 0, 0);

			GLES10.glRotatef(angleObject*1.7f, 0, 0, 1); 
			root.draw(planet0Index + 2);
		GLES10.glPopMatrix();	
			

			GLES10.glPushMatrix();

		   		angleMoon3 = angleObject/2.1f;
      		    GLES10.glRotatef(angleMoon3, 0, 0, 1);
				moonDistance3 = (float) (14f + 1f*Math.sin(2 + Math.toRadians(angleMoon3))); 
				GLES10.glTranslatef(moonDistance3, 0, 0);
				GLES10.glRotatef(angleObject*1.4f, 0, 0, 1); 
				root.draw(planet0Index + 3);
				GLES10.glPopMatrix();	


				GLES10.glPushMatrix();
				angleMoon4 = angleObject/3f;
      		    GLES10.glRotatef(angleMoon4, 0, 0, 1);
      				moonDistance4 = (float) (18f + 1f*Math.sin(3f+Math.toRadians(angleMoon4))); 
      				GLES10.glTranslatef(moonDistance4, 0, 0);
      				GLES10.glRotatef(angleObject*2.4f, 0, 0, 1); 
      				root.draw(planet0Index+4);
				GLES10.glPopMatrix();	



	}

	
	
	/**
	 * Draws Saturn from planet0Index, then four moons from +3 to +6, skipping +1 and +2, which are
	 * the ring meshes that drawSaturnRings draws.
	 */
	public void drawSaturn(GL10 gl)
	{
		
		GLES10.glPushMatrix();

		GLES10.glEnable(GL10.GL_LIGHT0);
		GLES10.glRotatef(angleObject/3f, 0, 0, 1);
		root.draw(planet0Index); //saturn
		GLES10.glPopMatrix();	
		
		
		
			GLES10.glPushMatrix();

      		    angleMoon1 = angleObject;
      		    GLES10.glRotatef(angleMoon1, 0, 0, 1);
      				// The orbits are 6, 11, 15 and 20 units (each ±1). The moons' angular speeds
      				// are 1, 1/1.7, 1/2.1 and 1/3 of angleObject.
      				moonDistance1 = (float) (6f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
      				GLES10.glTranslatef(moonDistance1, 0, 0);
      				GLES10.glRotatef(angleObject*2f, 0, 0, 1); 
      				    //moon
      				root.draw(planet0Index + 3);
				GLES10.glPopMatrix();	
			


			GLES10.glPushMatrix();

      			angleMoon2 = angleObject/1.7f;
	      		GLES10.glRotatef(angleMoon2, 0, 0, 1);
				moonDistance2 = (float) (11f + 1f*Math.sin(Math.toRadians(angleMoon2) + 1)); 
				GLES10.glTranslatef(moonDistance2, 0, 0);

			GLES10.glRotatef(angleObject*1.7f, 0, 0, 1); 
			root.draw(planet0Index + 4);
		GLES10.glPopMatrix();	
			

			GLES10.glPushMatrix();

		   		angleMoon3 = angleObject/2.1f;
      		    GLES10.glRotatef(angleMoon3, 0, 0, 1);
				moonDistance3 = (float) (15f + 1f*Math.sin(2 + Math.toRadians(angleMoon3))); 
				GLES10.glTranslatef(moonDistance3, 0, 0);
				GLES10.glRotatef(angleObject*1.4f, 0, 0, 1); 
				root.draw(planet0Index + 5);
				GLES10.glPopMatrix();	


				GLES10.glPushMatrix();
				angleMoon4 = angleObject/3f;
      		    GLES10.glRotatef(angleMoon4, 0, 0, 1);
      				moonDistance4 = (float) (20f + 1f*Math.sin(3f+Math.toRadians(angleMoon4))); 
      				GLES10.glTranslatef(moonDistance4, 0, 0);
      				GLES10.glRotatef(angleObject*2.4f, 0, 0, 1); 
      				root.draw(planet0Index+6);
				GLES10.glPopMatrix();	



	}

	
	
			
	/**
	 * Lights the two ring faces with LIGHT1 from +z and LIGHT2 from -z at 0.6 of the sun colour.
	 * It draws the rings at planet0Index+1 and +2 with alpha blending, then turns both lights off
	 * again and LIGHT0 on.
	 */
	public void drawSaturnRings(GL10 gl)
	{
		GLES10.glPushMatrix();
				
	    GLES10.glEnable(GL10.GL_BLEND);

	    GLES10.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPosRingsTop  , 0);
	    GLES10.glLightfv(GL10.GL_LIGHT2, GL10.GL_POSITION, lightPosRingsBottom  , 0);
	    GLES10.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, lightColorRings, 0);
	    GLES10.glLightfv(GL10.GL_LIGHT2, GL10.GL_DIFFUSE, lightColorRings, 0);
	    GLES10.glEnable(GL10.GL_LIGHT1); 
	    GLES10.glEnable(GL10.GL_LIGHT2); 
        
		GLES10.glColor4f(1,1,1,0.6f); //ring is semi-transparent
		// DST_ALPHA with ONE_MINUS_SRC_ALPHA weights the ring by the alpha already in the colour
		// buffer and keeps part of what is behind it.
		GLES10.glBlendFunc(GL10.GL_DST_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
			//Draw top side
			root.draw(planet0Index + 1);
			//Draw bottom side
			root.draw(planet0Index + 2);
			GLES10.glDisable(GL10.GL_LIGHT1);
			GLES10.glDisable(GL10.GL_LIGHT2);
			GLES10.glEnable(GL10.GL_LIGHT0);

			GLES10.glDisable(GL10.GL_BLEND);
		GLES10.glPopMatrix();
	}

	
	
	
	
	
	/**
	 * Identical to drawSaturnRings except for the first rotation, which tips the rings 89 degrees
	 * about y.
	 */
	public void drawUranusRings(GL10 gl)
	{
		GLES10.glPushMatrix();
		
		GLES10.glRotatef(89f, 0, 1, 0);
		
	    GLES10.glEnable(GL10.GL_BLEND);

	    GLES10.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPosRingsTop  , 0);
	    GLES10.glLightfv(GL10.GL_LIGHT2, GL10.GL_POSITION, lightPosRingsBottom  , 0);
	    GLES10.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, lightColorRings, 0);
	    GLES10.glLightfv(GL10.GL_LIGHT2, GL10.GL_DIFFUSE, lightColorRings, 0);
	    GLES10.glEnable(GL10.GL_LIGHT1); 
	    GLES10.glEnable(GL10.GL_LIGHT2); 
        
		GLES10.glColor4f(1,1,1,0.6f); //ring is semi-transparent
		GLES10.glBlendFunc(GL10.GL_DST_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
			//Draw top side
			root.draw(planet0Index + 1);
			//Draw bottom side
			root.draw(planet0Index + 2);
			GLES10.glDisable(GL10.GL_LIGHT1);
			GLES10.glDisable(GL10.GL_LIGHT2);
			GLES10.glEnable(GL10.GL_LIGHT0);

			GLES10.glDisable(GL10.GL_BLEND);
		GLES10.glPopMatrix();
	}
	


	/**
	 * Every push starts with an 89-degree tilt about y, so the planet at planet0Index and its four
	 * moons at +3 to +6 all orbit in the tipped plane.
	 */
	public void drawUranus(GL10 gl)
	{

		GLES10.glPushMatrix();
		GLES10.glRotatef(89f, 0, 1, 0);

		GLES10.glEnable(GL10.GL_LIGHT0);
		GLES10.glRotatef(angleObject/3f, 0, 0, 1);
		root.draw(planet0Index); //main
		GLES10.glPopMatrix();	
		
		
		GLES10.glPushMatrix();
		GLES10.glRotatef(89f, 0, 1, 0);

		//moons 1
		     
		        angleMoon1 = angleObject;
      		    GLES10.glRotatef(angleMoon1, 0, 0, 1);
				moonDistance1 = (float) (6f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
				GLES10.glTranslatef(moonDistance1, 0, 0);
				GLES10.glRotatef(angleObject*2f, 0, 0, 1); 
				root.draw(planet0Index + 3);
		GLES10.glPopMatrix();

		
		GLES10.glPushMatrix();
		GLES10.glRotatef(89f, 0, 1, 0);

		//moons 2
		     angleMoon2 = angleObject/1.7f;
      		    GLES10.glRotatef(angleMoon2, 0, 0, 1);
				moonDistance2 = (float) (10f + 1f*Math.sin(Math.toRadians(angleMoon2) + 1)); 
				GLES10.glTranslatef(moonDistance2, 0, 0);
				GLES10.glRotatef(angleObject*1.7f, 0, 0, 1); 
				root.draw(planet0Index + 4);
		GLES10.glPopMatrix();

		GLES10.glPushMatrix();
		GLES10.glRotatef(89f, 0, 1, 0);

		//moons 3
		     angleMoon3 = angleObject/2.1f;
      		    GLES10.glRotatef(angleMoon3, 0, 0, 1);
				moonDistance3 = (float) (13f + 1f*Math.sin(2 + Math.toRadians(angleMoon3))); 
				GLES10.glTranslatef(moonDistance3, 0, 0);
				GLES10.glRotatef(angleObject*1.4f, 0, 0, 1); 
				root.draw(planet0Index + 5);
		GLES10.glPopMatrix();
		
		GLES10.glPushMatrix();
		GLES10.glRotatef(89f, 0, 1, 0);

		//moons 4
		     angleMoon4 = angleObject/3f;
      		    GLES10.glRotatef(angleMoon4, 0, 0, 1);
				moonDistance4 = (float) (16f + 1f*Math.sin(3 + Math.toRadians(angleMoon4))); 
				GLES10.glTranslatef(moonDistance4, 0, 0);
				GLES10.glRotatef(angleObject*2.4f, 0, 0, 1); 
				root.draw(planet0Index + 6);
		GLES10.glPopMatrix();
		
		
	}
	

/**
 * Draws the planet at planet0Index and one moon at +1 on a 9±1 orbit.
 */
public void drawNeptune(GL10 gl)
{


	GLES10.glPushMatrix();
	
	//main sphere
	GLES10.glEnable(GL10.GL_LIGHT0);
	GLES10.glRotatef(angleObject/3f, 0, 0, 1);
	root.draw(planet0Index);
	GLES10.glPopMatrix();	
	
	
	
	GLES10.glPushMatrix();

	     angleMoon1 = angleObject;
	 GLES10.glRotatef(angleMoon1, 0, 0, 1);
			moonDistance1 = (float) (9f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
			GLES10.glTranslatef(moonDistance1, 0, 0);
			GLES10.glRotatef(angleObject*2f, 0, 0, 1); 
			root.draw(planet0Index + 1);
	GLES10.glPopMatrix();
	
}



/**
 * Draws the planet at planet0Index and one moon at +1 on an 8±1 orbit at half the speed of
 * angleObject.
 */
public void drawPluto(GL10 gl)
{

	
	GLES10.glPushMatrix();

	//main sphere
	GLES10.glEnable(GL10.GL_LIGHT0);
	GLES10.glRotatef(angleObject/3f, 0, 0, 1);
	root.draw(planet0Index);
	GLES10.glPopMatrix();	
	
	
	GLES10.glPushMatrix();

	angleMoon1 = angleObject/2f;
	 GLES10.glRotatef(angleMoon1, 0, 0, 1);
			moonDistance1 = (float) (8f + 1f*Math.sin(Math.toRadians(angleMoon1))); 
			GLES10.glTranslatef(moonDistance1, 0, 0);
			GLES10.glRotatef(angleObject*2f, 0, 0, 1); 
			root.draw(planet0Index + 1);
	GLES10.glPopMatrix();

	
}


public void drawEmptySpace(GL10 gl)
{




}


	/**
	 * Advances the Asteroid once per frame and places mesh 13 at its position. It draws that mesh
	 * twice: first its front faces unlit, with a red tint that pulses between 0.6 and 1.0 in green
	 * and blue, then all faces with lighting.
	 */
	public void drawEggs()
	{
		pumpkin.advance();
		
		pumpkinX=pumpkin.getCoordCarth().getX();
		pumpkinY=pumpkin.getCoordCarth().getY();
		pumpkinZ=pumpkin.getCoordCarth().getZ();			
		

		GLES10.glPushMatrix();
			GLES10.glEnable(GL10.GL_BLEND);
		
			//Pumpkin position
			GLES10.glTranslatef(pumpkinX, pumpkinY, pumpkinZ); 
			//Pumpkin own rotation
			GLES10.glRotatef(angleObject*pumpkin.getRot().getX(),angleObject*pumpkin.getRot().getY(),angleObject*pumpkin.getRot().getZ(),1);
			
			//**********
			//Front faces, unlit and tinted
	        GLES10.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	         
	         // This front-only flag stays set on the mesh until it is cleared, so the second pass
	         // must turn it off again.
	         root.get(13).setDrawOnlyFront(true);
			GLES10.glDisable(GL10.GL_LIGHTING);
			float brightness = (float) (0.8+0.2*Math.sin(angleObject/2f));
			GLES10.glColor4f(1,brightness, brightness,1f);
			root.draw(13);
			
			//**************
            //All faces, lit
	        GLES10.glEnable(GL10.GL_LIGHTING);
	        root.get(13).setDrawOnlyFront(false);
	        root.draw(13);

	        GLES10.glDisable(GL10.GL_BLEND);

	        //******
	        //Reset to default
		GLES10.glPopMatrix();
	}




	
/**
 * Sets r, g, b for a battery level between 0 and 100. Red is always 1, and green and blue rise
 * linearly inside three bands that meet at the thresholds. For example, level 90 gives g ≈ 0.967
 * and b ≈ 0.867, and level 55 gives g = 0.75 and b = 0.4.
 */
private void getSunColor(float battery_level){

	float returnRed, returnGreen , returnBlue; //floats from 0 to 1
	
	float levelRange;
	float howMuchIntoLevel;
	
	returnRed = 1;
	
	// A level of exactly 70 falls into the next band and still gives 0.9 and 0.6, the same as this
	// band's lower end, so the colour is continuous.
	if ( battery_level>YELLOW_BATTERY)
		{
		        returnGreen = 0.9f;
		        levelRange = (WHITE_BATTERY - YELLOW_BATTERY); 
		        howMuchIntoLevel = battery_level - YELLOW_BATTERY;
			    returnGreen = returnGreen + 0.1f*howMuchIntoLevel/levelRange;
			    
			    returnBlue = 0.6f;
			    howMuchIntoLevel = battery_level - YELLOW_BATTERY;
			    returnBlue = returnBlue + 0.4f*howMuchIntoLevel/levelRange;
			   
		}
	else if ( battery_level>ORANGE_BATTERY )
		{
			returnGreen = 0.6f;
	        levelRange = (YELLOW_BATTERY - ORANGE_BATTERY); 
	        howMuchIntoLevel = battery_level - ORANGE_BATTERY;
		    returnGreen = returnGreen + 0.3f*howMuchIntoLevel/levelRange;

		    
			    returnBlue = 0.2f;
			    howMuchIntoLevel = battery_level - ORANGE_BATTERY;
			    returnBlue = returnBlue + 0.4f*howMuchIntoLevel/levelRange;
		   
		}
	else  // RED_BATTERY
		{
			// The lowest band runs from (0.1, 0.1) at 0 to (0.6, 0.2) at 40, matching the middle
			// band's lower end. Level 20 gives g = 0.35 and b = 0.15.
			returnGreen = 0.1f;
	        levelRange = (ORANGE_BATTERY - RED_BATTERY); 
	        howMuchIntoLevel = battery_level - RED_BATTERY ;
		    returnGreen = returnGreen + 0.5f*howMuchIntoLevel/levelRange;		
		    

		    returnBlue = 0.1f;
			levelRange = (ORANGE_BATTERY - RED_BATTERY); 
	        howMuchIntoLevel = battery_level - RED_BATTERY ;
		    returnBlue = returnBlue + 0.1f*howMuchIntoLevel/levelRange;		
		    
		    
				
		}


	// Levels above 100 or below 0 push green and blue outside [0, 1], so they are clamped to that
	// range.
	if (returnGreen>1) returnGreen = 1;
	if (returnBlue>1) returnBlue = 1;
	if (returnGreen<0) returnGreen = 0;
	if (returnBlue<0) returnBlue = 0;
	
	  r=returnRed;
	  g=returnGreen;
	  b=returnBlue;
	
}

		
}
