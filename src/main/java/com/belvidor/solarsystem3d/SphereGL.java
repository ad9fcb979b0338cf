package com.belvidor.solarsystem3d;

/**
 * Latitude/longitude sphere on PumpkinObject's grid: meridians+1 rows from the +z pole to the -z
 * pole, each of 2*meridians+1 vertices, the last one repeating longitude 0 so texture x runs from
 * 0 to 1. oblateness scales z (0.92 flattens Saturn). side is +1 for a body seen from outside and
 * -1 for the sky, seen from inside: it turns the normals and the winding of the faces inwards.
 * The last value is 1 in every call and changes nothing.
 */
public class SphereGL extends Mesh {

	public SphereGL(float radius, float oblateness, float side, short meridians, int unused) {
		int rows = meridians + 1;
		int columns = meridians * 2 + 1;
		float[] vertices = new float[rows * columns * 3];
		float[] normals = new float[rows * columns * 3];
		float[] textures = new float[rows * columns * 2];
		short[] indices = new short[meridians * 2 * meridians * 2 * 3];

		for (int row = 0; row < rows; row++) {
			double latitude = Math.PI * row / meridians;
			for (int column = 0; column < columns; column++) {
				double longitude = Math.PI * column / meridians;
				int v = row * columns + column;
				float x = (float) (Math.sin(latitude) * Math.cos(longitude));
				float y = (float) (Math.sin(latitude) * Math.sin(longitude));
				float z = (float) Math.cos(latitude);
				vertices[3*v] = radius * x;
				vertices[3*v+1] = radius * y;
				vertices[3*v+2] = radius * oblateness * z;
				// The surface normal of the flattened sphere leans towards the poles by 1/oblateness.
				float nz = z / oblateness;
				float length = (float) Math.sqrt(x*x + y*y + nz*nz) * Math.signum(side);
				normals[3*v] = x / length;
				normals[3*v+1] = y / length;
				normals[3*v+2] = nz / length;
				textures[2*v] = (float) column / (columns - 1);
				textures[2*v+1] = (float) row / meridians;
			}
		}

		// Two triangles a quad, counter-clockwise seen from the side the normals face.
		int i = 0;
		for (int row = 0; row < meridians; row++) {
			for (int column = 0; column < columns - 1; column++) {
				short j = (short) (row * columns + column);
				short below = (short) (j + columns);
				short[] quad = side > 0
						? new short[] {j, below, (short) (below+1), j, (short) (below+1), (short) (j+1)}
						: new short[] {j, (short) (below+1), below, j, (short) (j+1), (short) (below+1)};
				System.arraycopy(quad, 0, indices, i, 6);
				i += 6;
			}
		}

		setIndices(indices);
		setVertices(vertices);
		setNormals(normals);
		setTextureCoordinates(textures);
	}
}
