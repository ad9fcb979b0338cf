package com.belvidor.solarsystem3d;

import java.util.Random;

/**
 * A small body on a circular orbit around the planet at the origin. Each advance() moves it speed
 * degrees along the orbit, whose plane is tilted by inclination degrees about the x axis. It
 * tumbles with random own-rotation factors chosen once.
 */
public class Asteroid {
	private final float distance;
	private final float speed;
	private final double inclination;
	private double angle = 0;
	private final Coord coordCarth = new Coord();
	private final Coord rot = new Coord();

	public Asteroid(float distance, float speed, float inclination) {
		this.distance = distance;
		this.speed = speed;
		this.inclination = Math.toRadians(inclination);
		Random random = new Random();
		rot.set(random.nextFloat(), random.nextFloat(), random.nextFloat());
		advance();
	}

	public void advance() {
		angle = (angle + Math.toRadians(speed)) % (2 * Math.PI);
		coordCarth.set((float) (distance * Math.cos(angle)),
				(float) (distance * Math.sin(angle) * Math.cos(inclination)),
				(float) (distance * Math.sin(angle) * Math.sin(inclination)));
	}

	public Coord getCoordCarth() {
		return coordCarth;
	}

	public Coord getRot() {
		return rot;
	}

	public static class Coord {
		private float x, y, z;

		void set(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getZ() {
			return z;
		}
	}
}
