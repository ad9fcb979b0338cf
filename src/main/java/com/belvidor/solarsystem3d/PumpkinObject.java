/*
 * Builds a ribbed, slightly flattened sphere mesh on a latitude/longitude grid and passes it to
 * the Mesh setters. The radius is bumped by |sin(22·longitude)|, and four arrays are built in
 * turn: vertices, texture coordinates, two triangles per grid cell, and per-vertex normals from
 * cross products. Each row ends with an extra vertex at longitude 2π that repeats longitude 0, so
 * the texture wraps without a gap. The normals step relies on the fields xn, yn and zn, which
 * getCrossProduct fills.
 */
package com.belvidor.solarsystem3d;

public class PumpkinObject extends Mesh {
	/**
	 * Output of getCrossProduct, also set directly for pole vertices. A vertex that gets no new
	 * value keeps the previous one.
	 */
	float xn, yn, zn;
	
    public PumpkinObject (float radius, short meridians){
    	// For meridians=12 there are 13 rows of 25 vertices, 975 vertex floats and 1728 indices.
    	// The short casts hold while 3·(meridians+1)·(2·meridians+1) ≤ 32767, which is true for 73
    	// (32634) but not for 74 (33525).
    	short numRows = (short) (meridians+1);
    	short numColumns = (short) (meridians*2+1);

    	short numVertices = (short) (numRows*numColumns * 3);
    	short numNormals = (short) (numRows*numColumns * 3);
    	short numIndices = (short) (meridians*2 * meridians*2 * 3);// number meridians used in indices
    	short numTextures = (short) (numRows*numColumns * 2); //Number vertices x and y
    	float[] vertices = new float[numVertices];
    	float[] normals = new float[numNormals];
    	short[] indices = new short[numIndices];
    	float[] textures = new float[numTextures];
    	
    	LogManager.log("numMeridiansLon", meridians*2);
    	LogManager.log("numMeridiansLat", meridians);    	
    	LogManager.log("numVertices", numVertices);
    	LogManager.log("numIndices", numIndices);    	
    	LogManager.log("numTextures", numTextures);

    	double longitude; //-pi to +pi
    	double latitude; // 0 to pi
    	final double longitudeStep = 2*Math.PI / (meridians*2); 
    	final double latitudeStep = Math.PI / meridians; 
        short j;


    	///////////////////////VERTICES//////////////////////////////////////////
        longitude = 0;
        latitude = 0;  
        j = 0;
        for(int i=0; i<=numVertices-3; i+=3) {
        	LogManager.log("PumpkinObject:createVertices:i", i);
        	LogManager.log("PumpkinObject:createVertices:j", j);
        	LogManager.log("PumpkinObject:createVertices:lat", Math.toDegrees(latitude));
        	LogManager.log("PumpkinObject:createVertices:lon", Math.toDegrees(longitude));
        	// Bumps reach 20% and vanish at the poles, where sin(latitude) is 0. The z value is
        	// scaled by 0.9 to flatten the shape.
        	float myRadius = (float) (radius * (1 + 0.20*Math.abs(Math.sin(latitude))*Math.abs(Math.sin(22*longitude))));
        	vertices[i] = (float) (myRadius * Math.sin(latitude) * Math.cos(longitude));
        	vertices[i+1] =  (float) (myRadius * Math.sin(latitude) * Math.sin(longitude));
        	vertices[i+2] =  (float) (0.9*myRadius * Math.cos(latitude));

        	//Increase longitude every step, reset when (long+1) number is reached (because same vertices stored twice for clean textures)
        	longitude += longitudeStep;
        	// j % numColumns is the column index, so latitude advances after column 2·meridians at
        	// longitude 2π.
        	if(j % numColumns == (numColumns-1)) {//reset longitude
            	longitude = 0.0f; 
            	latitude += latitudeStep;
        	}
           	j++;        	
        }
        ////////////////////////////////////////////////////////////////////////////
    	
        ///////////////////////TEXTURE COORDINATES//////////////////////////////////////////
        j = 0;
        double xTex = 0;
        double yTex = 0;
        double xStep = 1.0/(meridians*2);
        double yStep = 1.0/meridians;
        for(int i=0; i<=numTextures-2; i+=2) {
        	textures[i] = (float) xTex;
        	textures[i+1] = (float) yTex;
        	xTex += xStep;
        	// Uses the same row length as numColumns. x runs from 0 to 1 across a row and y from 0
        	// to 1 down the rows.
        	if(j % (meridians*2 + 1) == (meridians*2)) { //reset x, increase y
        		xTex = 0;
        		yTex += yStep;
        	}
            j++;        	
        }
        ////////////////////////////////////////////////////////////////////////////
        
        ///////////////////////INDICES//////////////////////////////////////////
        j = 0;
        for(int i= 0; i<=numIndices-6; i+=6) {
        	LogManager.log("PumpkinObject:connectVertices:i", i);
        	LogManager.log("PumpkinObject:connectVerticess:j", j);
        	LogManager.log("PumpkinObject:connectVertices:lat", Math.toDegrees(latitude));
        	LogManager.log("PumpkinObject:connectVertices:lon", Math.toDegrees(longitude));
        	//Connect 2 lines in the sphere with vertices from previous lines
        	indices[i] = j;
        	indices[i+1] = (short) (j+numColumns);
        	indices[i+2] = (short) (j+numColumns+1);
        	indices[i+3] = j;
        	indices[i+4] = (short) (j+numColumns+1);
        	indices[i+5] = (short) (j+1);
           	// Skips the duplicate last column, so the next cell starts at column 0 of the next
           	// row. For meridians=12, j goes from 23 to 25.
           	if(j % numColumns == numColumns-2) j++;
        	j++;
        }
        ////////////////////////////////////////////////////////////////////////////


        ///////////////////////NORMALS//////////////////////////////////////////
        int n0, n1, n2;
        //Calculate Normal vectors (for lighting) from vertex positions
        //j continues from the index loop
        for(int i=0; i <= numVertices-3; i+=3) {
        	// After the index loop, j equals meridians·numColumns, a multiple of numColumns, so j
        	// % numColumns still gives each vertex's column here.
        	n0 = i;
        	// n1 is the same column one row down and n2 is the next vertex in the row.
        	n1 = i+numColumns*3;
        	n2 = i+3;
        	// The first row, all at the north pole, gets (0,0,1); the last row, at the south pole,
        	// gets (0,0,-1).
        	if (i <= meridians*2*3 ) {
        		xn = 0.0f;
        		yn = 0.0f;
        		zn = 1.0f;
        	}
        	else if (i >= numVertices - 3 - meridians*2*3) {
        		xn = 0.0f;
        		yn = 0.0f;
        		zn = -1.0f;
        	}
        	else {
        		if(n1 < numVertices) { //Check if begin of last row is reached
        			getCrossProduct(vertices[n0], vertices[n0+1], vertices[n0+2], vertices[n1], vertices[n1+1], vertices[n1+2],	vertices[n2], vertices[n2+1], vertices[n2+2]);
        		}
        	} 	
    		// Normalises whichever vector xn, yn and zn hold for this vertex.
    		float lengthN = (float) Math.sqrt(xn*xn + yn*yn + zn*zn);
    		normals[i] = xn/lengthN;
    		normals[i+1] = yn/lengthN;
    		normals[i+2] = zn/lengthN;

    		// The seam vertex takes the normal of column 0, 6·meridians floats back, so both sides
    		// of the seam shade alike.
    		if(j % numColumns == numColumns-1) {//at the end of a line reuse the normal of the line's first vertex
        		normals[i]   = normals[i-meridians*2*3];
        		normals[i+1] = normals[i+1-meridians*2*3];
        		normals[i+2] = normals[i+2-meridians*2*3];
    		}
        	j++;        	
        }
        ////////////////////////////////////////////////////////////////////////////

        setIndices(indices);
    	setVertices(vertices);
    	setNormals(normals);
    	setTextureCoordinates(textures);
    }
    
    /**
     * Computes (p1−p0)×(p2−p0) and writes the result into xn, yn and zn instead of returning it.
     */
    private void getCrossProduct(float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2) { //vector1=point1-point0; vector2=point2-point0
        float xVector1 = x1 - x0;
        float yVector1 = y1 - y0;
        float zVector1 = z1 - z0;
        float xVector2 = x2 - x0;
        float yVector2 = y2 - y0;
        float zVector2 = z2 - z0;

        xn = yVector1 * zVector2 - yVector2 * zVector1;
        yn = zVector1 * xVector2 - zVector2 * xVector1;
        zn = xVector1 * yVector2 - xVector2 * yVector1;
    } 
}
