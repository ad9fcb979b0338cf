package com.belvidor.solarsystem3d;

/**
 * Flat ring between two radii in the xy plane around (x, y, z). side +1 faces +z and -1 faces
 * -z, in both the winding and the normals, so two rings make the top and bottom of Saturn's.
 * Texture x runs from 0 at the inner edge to 1 at the outer edge, texture y once around.
 */
public class Ring extends Mesh {
	private static final int SEGMENTS = 64;

	public Ring(float innerRadius, float outerRadius, float x, float y, float z, float side) {
		// Vertex 2k is on the inner edge and 2k+1 on the outer edge at angle k; the last pair
		// repeats angle 0 so the texture does not wrap.
		float[] vertices = new float[(SEGMENTS + 1) * 2 * 3];
		float[] normals = new float[(SEGMENTS + 1) * 2 * 3];
		float[] textures = new float[(SEGMENTS + 1) * 2 * 2];
		short[] indices = new short[SEGMENTS * 6];

		for (int k = 0; k <= SEGMENTS; k++) {
			double angle = 2 * Math.PI * k / SEGMENTS;
			for (int edge = 0; edge < 2; edge++) {
				int v = 2 * k + edge;
				float r = edge == 0 ? innerRadius : outerRadius;
				vertices[3*v] = x + (float) (r * Math.cos(angle));
				vertices[3*v+1] = y + (float) (r * Math.sin(angle));
				vertices[3*v+2] = z;
				normals[3*v+2] = Math.signum(side);
				textures[2*v] = edge;
				textures[2*v+1] = (float) k / SEGMENTS;
			}
		}

		for (int k = 0; k < SEGMENTS; k++) {
			short inner = (short) (2 * k), outer = (short) (2 * k + 1);
			short nextInner = (short) (inner + 2), nextOuter = (short) (outer + 2);
			// Counter-clockwise seen from +z; the bottom side swaps two corners of each triangle.
			short[] quad = side > 0
					? new short[] {inner, outer, nextOuter, inner, nextOuter, nextInner}
					: new short[] {inner, nextOuter, outer, inner, nextInner, nextOuter};
			System.arraycopy(quad, 0, indices, 6 * k, 6);
		}

		setIndices(indices);
		setVertices(vertices);
		setNormals(normals);
		setTextureCoordinates(textures);
	}
}
