package com.belvidor.solarsystem3d;

import java.util.ArrayList;

/**
 * The renderer's meshes in the order they were added. That order gives the indices that
 * MyRenderer draws by (sky 0, glare 1, sun 2, Earth 3..5, Saturn 6..12, pumpkin 13..14).
 */
public class Group {
	private final ArrayList<Mesh> children = new ArrayList<Mesh>();

	public void add(Mesh mesh) {
		children.add(mesh);
	}

	public void clear() {
		children.clear();
	}

	public Mesh get(int index) {
		return children.get(index);
	}

	public void draw(int index) {
		children.get(index).draw();
	}
}
