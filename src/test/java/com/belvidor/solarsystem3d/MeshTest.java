/*
 * Checks the meshes and the asteroid orbit without a GL context. Each test reads the direct
 * buffers that the Mesh setters filled, copying them into arrays through duplicates. It then
 * checks counts, radii, normals and texture coordinates. assertUnitNormalsAndWinding is shared by
 * the four mesh tests, and the last test runs an Asteroid through one full orbit.
 */
package com.belvidor.solarsystem3d;

import static org.junit.Assert.*;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;

public class MeshTest {

	/**
	 * Reading through a duplicate leaves the mesh's own buffer at position 0, so a later read in
	 * the same test starts from the first value again; capacity covers the whole array whatever
	 * the position.
	 */
	private static float[] floats(FloatBuffer buffer) {
		float[] values = new float[buffer.capacity()];
		buffer.duplicate().get(values);
		return values;
	}

	/** Every normal has length 1, and every triangle winds counter-clockwise around its normals. */
	private static void assertUnitNormalsAndWinding(Mesh mesh) {
		float[] v = floats(mesh.verticesBuffer), n = floats(mesh.normalsBuffer);
		for (int i = 0; i < n.length; i += 3) {
			assertEquals(1, Math.sqrt(n[i]*n[i] + n[i+1]*n[i+1] + n[i+2]*n[i+2]), 1e-5);
		}
		short[] indices = new short[mesh.numOfIndices];
		ShortBuffer buffer = mesh.indicesBuffer.duplicate();
		buffer.get(indices);
		for (int t = 0; t < indices.length; t += 3) {
			// Indices count vertices, so times 3 gives each corner's offset into the flat vertex
			// and normal arrays.
			int a = 3 * indices[t], b = 3 * indices[t+1], c = 3 * indices[t+2];
			float[] e1 = {v[b] - v[a], v[b+1] - v[a+1], v[b+2] - v[a+2]};
			float[] e2 = {v[c] - v[a], v[c+1] - v[a+1], v[c+2] - v[a+2]};
			// The cross product e1 x e2 points to the side from which a, b, c run
			// counter-clockwise, so its dot with the normals at corners a and c must not be
			// negative.
			float[] face = {e1[1]*e2[2] - e1[2]*e2[1], e1[2]*e2[0] - e1[0]*e2[2], e1[0]*e2[1] - e1[1]*e2[0]};
			// Triangles at a pole have two corners in one point and no area.
			assertTrue(face[0]*n[a] + face[1]*n[a+1] + face[2]*n[a+2] >= -1e-6);
			assertTrue(face[0]*n[c] + face[1]*n[c+1] + face[2]*n[c+2] >= -1e-6);
		}
	}

	@Test
	public void sphereVerticesLieOnTheFlattenedRadiusWithNormalsOutwards() {
		// Radius 2, flattened by 0.92, seen from outside, 20 meridians: 21 rows of 41 vertices,
		// and 20 rows of 40 quads of 6 indices.
		SphereGL saturn = new SphereGL(2, 0.92f, 1, (short) 20, 1);
		float[] v = floats(saturn.verticesBuffer), n = floats(saturn.normalsBuffer);
		assertEquals(21 * 41 * 3, v.length);
		assertEquals(20 * 2 * 20 * 2 * 3, saturn.numOfIndices);
		// Vertex 0 is the +z pole, at 2 * 0.92 = 1.84.
		assertEquals(2 * 0.92f, v[2], 1e-5);
		for (int i = 0; i < v.length; i += 3) {
			// Undoing the flattening must put every vertex back on the sphere of radius 2.
			float z = v[i+2] / 0.92f;
			assertEquals(2, Math.sqrt(v[i]*v[i] + v[i+1]*v[i+1] + z*z), 1e-5);
			assertTrue(v[i]*n[i] + v[i+1]*n[i+1] + v[i+2]*n[i+2] > 0);
		}
		assertUnitNormalsAndWinding(saturn);
		float[] texture = floats(saturn.textureBuffer);
		// Value 80 is texture x of vertex 40, the last of the first row, 40/40 = 1; the last value
		// is texture y of the bottom row, 20/20 = 1.
		assertEquals(1, texture[2 * 40], 1e-6);
		assertEquals(1, texture[texture.length - 1], 1e-6);
	}

	@Test
	public void skyNormalsFaceInwards() {
		// A round sky of radius 1000 seen from inside: side -1 must turn every normal against its
		// position vector.
		SphereGL sky = new SphereGL(1000, 1, -1, (short) 8, 1);
		float[] v = floats(sky.verticesBuffer), n = floats(sky.normalsBuffer);
		for (int i = 0; i < v.length; i += 3) {
			assertTrue(v[i]*n[i] + v[i+1]*n[i+1] + v[i+2]*n[i+2] < 0);
		}
		assertUnitNormalsAndWinding(sky);
	}

	@Test
	public void ringLiesBetweenItsRadiiFacingItsSide() {
		for (int side = -1; side <= 1; side += 2) {
			Ring ring = new Ring(2.5f, 4.4f, 0, 0, 0, side);
			float[] v = floats(ring.verticesBuffer), n = floats(ring.normalsBuffer), t = floats(ring.textureBuffer);
			for (int i = 0; i < v.length / 3; i++) {
				// r is the distance from the ring's axis. The radii 2.5 and 4.4 make the ring 1.9
				// wide, so an inner vertex expects texture x 0/1.9 = 0 and an outer one 1.9/1.9 =
				// 1.
				double r = Math.hypot(v[3*i], v[3*i+1]);
				assertTrue(r > 2.5 - 1e-5 && r < 4.4 + 1e-5);
				assertEquals(0, v[3*i+2], 0);
				assertEquals(side, n[3*i+2], 0);
				// Texture x: 0 on the inner edge, 1 on the outer.
				assertEquals((r - 2.5) / 1.9, t[2*i], 1e-5);
			}
			assertUnitNormalsAndWinding(ring);
		}
	}

	@Test
	public void planeIsCentredOnTheOrigin() {
		SimplePlane glare = new SimplePlane(30, 20);
		// Width 30 and height 20 give half sizes 15 and 10, exact in float, so the compare allows
		// no error.
		assertArrayEquals(new float[] {-15, -10, 0, 15, -10, 0, 15, 10, 0, -15, 10, 0}, floats(glare.verticesBuffer), 0);
		assertUnitNormalsAndWinding(glare);
	}

	@Test
	public void asteroidOrbitStaysClearAndCloses() {
		// Radius 30, 0.06 degrees per advance, plane tilted 30 degrees.
		Asteroid pumpkin = new Asteroid(30f, 0.06f, 30f);
		// start is the very Coord that advance() overwrites, so its values are copied first; after
		// the loop start holds the final position.
		Asteroid.Coord start = pumpkin.getCoordCarth();
		float x0 = start.getX(), y0 = start.getY(), z0 = start.getZ();
		float highest = 0;
		for (int step = 0; step < 6000; step++) {
			pumpkin.advance();
			Asteroid.Coord c = pumpkin.getCoordCarth();
			assertEquals(30, Math.sqrt(c.getX()*c.getX() + c.getY()*c.getY() + c.getZ()*c.getZ()), 1e-3);
			highest = Math.max(highest, c.getZ());
		}
		// 360 / 0.06 steps make one orbit, tilted 30 degrees out of the rings' plane.
		assertEquals(x0, start.getX(), 1e-3);
		assertEquals(y0, start.getY(), 1e-3);
		assertEquals(z0, start.getZ(), 1e-3);
		// z peaks where sin(angle) is 1: 30 * sin(30 degrees) = 15.
		assertEquals(15, highest, 1e-3);
	}
}
