package com.belvidor.solarsystem3d;

/**
 * Textured width x height quad centred on the origin in the xy plane, facing +z.
 */
public class SimplePlane extends Mesh {

	public SimplePlane(float width, float height) {
		float w = width / 2, h = height / 2;
		setVertices(new float[] {-w, -h, 0,  w, -h, 0,  w, h, 0,  -w, h, 0});
		setNormals(new float[] {0, 0, 1,  0, 0, 1,  0, 0, 1,  0, 0, 1});
		setTextureCoordinates(new float[] {0, 1,  1, 1,  1, 0,  0, 0});
		setIndices(new short[] {0, 1, 2,  0, 2, 3});
	}
}
