//###########
//# Track shortcut
//###########

public class TrackShortcut {
	/**
	 * Both are stored from the constructor arguments; no method of this class reads them again.
	 */
	public int startPoint, endPoint;
	/**
	 * numBasePoints sizes the control arrays, and numInterpolationSteps is the number of points
	 * added per segment. Together they give steps*(n-1)+1 interpolated points: 5 base points and 4
	 * steps give 17.
	 */
	public int numBasePoints, numInterpolationSteps;
	/**
	 * Set from the constructor's int argument. It is scaled by Track.mScale and added to the road
	 * half-width to place the outer edge of each side strip.
	 */
	public float roadSideWidth;
	/**
	 * Private and only assigned in the constructor (100). Scaled by Track.mScale, it lifts the top
	 * vertex of each wall.
	 */
	private float roadSideWallHeight;
	public int numIPoints;
	/**
	 * Four indexes into mTrack's per-point vertex arrays, read by updateFitPoints. Consecutive
	 * pairs give the left side (0,1), the road (1,2) and the right side (2,3), in reverse order
	 * when startSide is not 0.
	 */
	public int[] startPoints = new int[4];
	public int[] endPoints = new int[4];
	/**
	 * In updateFitPoints, 0 selects mTrack's left side and wall arrays and any other value selects
	 * the right ones.
	 */
	public int startSide, endSide;
	/**
	 * Filled by createGeometry, one point per interpolation step. The second component comes from
	 * zPoints and is the up axis, since the up vector used below is (0, 1, 0).
	 */
	public Vector3D[] iPoints;
	public float iPointsWidth[];
	public float iPointsAngle[];
	/**
	 * Each holds two xyz vertices, six shorts, per interpolated point, in point order. For
	 * example, 17 points give 102 shorts.
	 */
	public short[] roadVertices, leftSideVertices, rightSideVertices, leftWallVertices, rightWallVertices;
	/**
	 * One row per base segment (numBasePoints-1 rows). Each row holds, per step, a block of
	 * columns*rows subdivided quads with 12 ints (four xyz corners) per quad.
	 */
	public int[][] mscRoadVertices, mscLeftSideVertices, mscRightSideVertices, mscLeftWallVertices, mscRightWallVertices;
	/**
	 * Same block layout as the vertex meshes, but with 8 ints per quad: four texture coordinate
	 * pairs in the same corner order.
	 */
	public int[][] mscRoadCoordinates, mscLeftSideCoordinates, mscRightSideCoordinates, mscLeftWallCoordinates, mscRightWallCoordinates;
	/**
	 * Control values, one per base point. They are left unfilled by the constructor and must be
	 * set before createGeometry.
	 */
	public float[] xPoints, yPoints, zPoints, wPoints, aPoints;
	/**
	 * Indexed by the global step number i*numInterpolationSteps+j and used as a row of
	 * Track.TXT_TILES_COORDINATES. They must hold at least (numBasePoints-1)*numInterpolationSteps
	 * entries and be set before createMeshes.
	 */
	public int[] mainRoadTextureNr, leftSideTextureNr, rightSideTextureNr, leftWallTextureNr, rightWallTextureNr;

	/**
	 * Source of the main-track vertices copied into the shortcut's ends by updateFitPoints.
	 */
	private Track mTrack;

	public TrackShortcut(Track track, int sp, int ep, int n, int steps, int rw) {
		mTrack = track;
		startPoint = sp;
		endPoint = ep;
		numBasePoints = n;
		numInterpolationSteps = steps;
		// The int width is widened to float here.
		roadSideWidth = rw;
		roadSideWallHeight = 100.0f;
		xPoints = new float[n]; yPoints = new float[n]; zPoints = new float[n];	// Coordinates.
		wPoints = new float[n];	// Road width.
		aPoints = new float[n];	// Environment banking angle.
	}

	// --------------------------------------
	// Create geometry
	// --------------------------------------

	public void createGeometry() {
		// Builds the interpolated centreline and the five per-point vertex arrays from xPoints to
		// aPoints, which the caller must fill first. updateFitPoints writes into the arrays made
		// here, so it needs this method to have run. Its edits reach the meshes only if it runs
		// before createMeshes, which copies from these arrays.
		float u;
		

		// ------------
		// Calculate spline coefficients
		// ------------

		Spline xSpline[] = Spline.calculateNaturalCubic(numBasePoints-1, xPoints);
		// Each call returns one spline per segment, indexed 0 to numBasePoints-2. Below, each
		// spline is evaluated with u running from 0 to 1 across its segment.
		Spline ySpline[] = Spline.calculateNaturalCubic(numBasePoints-1, yPoints);
		Spline zSpline[] = Spline.calculateNaturalCubic(numBasePoints-1, zPoints);
		Spline wSpline[] = Spline.calculateNaturalCubic(numBasePoints-1, wPoints);
		Spline aSpline[] = Spline.calculateNaturalCubic(numBasePoints-1, aPoints);

		// ------------
		// Create interpolated point cloud
		// ------------

		int size = numInterpolationSteps * (numBasePoints-1) + 1;
		// The +1 counts the very first point; segment ends shared with the next segment's start
		// are counted once. Width and angle get parallel arrays of the same size.
		iPoints = new Vector3D[size];
		iPointsWidth = new float[size];
		iPointsAngle = new float[size];

		int iPointNr;
		iPointNr = 0;
		// Only the first point is taken at u = 0. The loop below starts at j = 1, so a segment's
		// start, equal to the previous segment's end, is not added twice. Note the order x, z, y
		// in the constructor call.
		iPoints[iPointNr] = new Vector3D(xSpline[0].eval(0.0f), zSpline[0].eval(0.0f), ySpline[0].eval(0.0f));
		iPointsWidth[iPointNr] = wSpline[0].eval(0.0f);
		iPointsAngle[iPointNr] = aSpline[0].eval(0.0f);
		iPointNr++;
		for (int i=0; i < numBasePoints-1; i++) {
			for (int j=1; j <= numInterpolationSteps; j++) {
				// j = numInterpolationSteps gives u = 1, the segment end; with 4 steps, u runs
				// 0.25, 0.5, 0.75, 1.
				u = (float)j / (float)numInterpolationSteps;
				iPoints[iPointNr] = new Vector3D(xSpline[i].eval(u), zSpline[i].eval(u), ySpline[i].eval(u));
				iPointsWidth[iPointNr] = wSpline[i].eval(u);
				iPointsAngle[iPointNr] = aSpline[i].eval(u);
				iPointNr++;
			}
		}

		// ------------
		// Create vertex buffers
		// ------------

		roadVertices =  new short[iPoints.length * 2 * 3];
		// Two vertices per point times three coordinates; the loop below fills every entry exactly
		// once.
		leftSideVertices =  new short[iPoints.length * 2 * 3];
		rightSideVertices =  new short[iPoints.length * 2 * 3];
		leftWallVertices =  new short[iPoints.length * 2 * 3];
		rightWallVertices =  new short[iPoints.length * 2 * 3];
		Vector3D v1, v2, v3, v4, vTmp, vC, vD, vUp;
		float nx, ny, nz;
		float angle;
		int vCount = 0;
		for (int i = 0; i < iPoints.length; i++) {
			if (i < iPoints.length-1) {
				// The tangent is a forward difference, except at the last point, which has no
				// successor and so uses the backward difference. This needs at least two
				// interpolated points.
				vTmp = Vector3D.sub(iPoints[i+1], iPoints[i]);
			} else {
				vTmp = Vector3D.sub(iPoints[i], iPoints[i-1]);
			}
			vTmp.normalize();
			vUp = new Vector3D(0.0f, 1.0f, 0.0f);
			// Degrees to radians; 90 becomes about 1.5708.
			angle = (float) (iPointsAngle[i] * Math.PI / 180.0);
			if (angle != 0.0f) {
				// Rotates the up vector in its first two components by the banking angle: with up
				// = (0, 1, 0) this gives (-sin, cos, 0), so 90 degrees tilts it to (-1, 0, 0).
				// When the angle is zero it is skipped and up stays vertical.
				nx = (float) (vUp.getx() * mMath.cos(angle) - vUp.gety() * mMath.sin(angle));
				ny = (float) (vUp.getx() * mMath.sin(angle) + vUp.gety() * mMath.cos(angle));
				nz = vUp.getz();
				vUp.set(nx, ny, nz);
			}
			// The cross product is perpendicular to both the tangent and the tilted up vector, so
			// it points across the road. It becomes the offset direction for every edge vertex of
			// this point.
			vC = Vector3D.crossProduct(vTmp, vUp);
			// The copy is taken before vC is scaled, so both offsets start from the same unscaled
			// direction.
			vD = new Vector3D(vC);
			vC.scalarMul(iPointsWidth[i]);
			// The outer edge lies past the road edge by the scaled side width. For example, width
			// 200, roadSideWidth 50 and mScale 1 give 250.
			vD.scalarMul(iPointsWidth[i] + roadSideWidth * Track.mScale);
			// Left vertices subtract the offset and right vertices add it, so v3, v1, v2, v4 lie
			// in that order across the road.
			v1 = Vector3D.sub(iPoints[i], vC);	// Left edge
			v2 = Vector3D.add(iPoints[i], vC);	// Right edge
			v3 = Vector3D.sub(iPoints[i], vD);	// Left outer edge
			v4 = Vector3D.add(iPoints[i], vD);	// Right outer edge
			// Each array gets two vertices per point: road (v1, v2), left side (v3, v1), right
			// side (v2, v4), left wall (raised v3, v3) and right wall (raised v4, v4). Casting to
			// short truncates, and values outside the short range wrap around.
			roadVertices[vCount + 0] = (short)v1.getx();
			roadVertices[vCount + 1] = (short)v1.gety();
			roadVertices[vCount + 2] = (short)v1.getz();
			leftSideVertices[vCount + 0] = (short)v3.getx();
			leftSideVertices[vCount + 1] = (short)v3.gety();
			leftSideVertices[vCount + 2] = (short)v3.getz();
			rightSideVertices[vCount + 0] = (short)v2.getx();
			rightSideVertices[vCount + 1] = (short)v2.gety();
			rightSideVertices[vCount + 2] = (short)v2.getz();
			leftWallVertices[vCount + 0] = (short)v3.getx();
			// The wall top is the outer vertex raised by roadSideWallHeight*Track.mScale along the
			// second, upward component.
			leftWallVertices[vCount + 1] = (short)(v3.gety() + roadSideWallHeight * Track.mScale);
			leftWallVertices[vCount + 2] = (short)v3.getz();
			rightWallVertices[vCount + 0] = (short)v4.getx();
			rightWallVertices[vCount + 1] = (short)(v4.gety() + roadSideWallHeight * Track.mScale);
			rightWallVertices[vCount + 2] = (short)v4.getz();
			// The write index advances 3 per vertex and 6 per point, so after the last point it
			// equals the array length.
			vCount += 3;
			roadVertices[vCount + 0] = (short)v2.getx();
			roadVertices[vCount + 1] = (short)v2.gety();
			roadVertices[vCount + 2] = (short)v2.getz();
			leftSideVertices[vCount + 0] = (short)v1.getx();
			leftSideVertices[vCount + 1] = (short)v1.gety();
			leftSideVertices[vCount + 2] = (short)v1.getz();
			rightSideVertices[vCount + 0] = (short)v4.getx();
			rightSideVertices[vCount + 1] = (short)v4.gety();
			rightSideVertices[vCount + 2] = (short)v4.getz();
			leftWallVertices[vCount + 0] = (short)v3.getx();
			leftWallVertices[vCount + 1] = (short)v3.gety();
			leftWallVertices[vCount + 2] = (short)v3.getz();
			rightWallVertices[vCount + 0] = (short)v4.getx();
			rightWallVertices[vCount + 1] = (short)v4.gety();
			rightWallVertices[vCount + 2] = (short)v4.getz();
			vCount += 3;
		}
	}

	/**
	 * Cuts the strip between each pair of consecutive points into a quad for every surface and
	 * subdivides it into a grid. Each sub-quad gets the quad's texture coordinates split the same
	 * way. It needs createGeometry to have run, and it reads the texture number arrays.
	 */
	public void createMeshes() {
		int vIndex, inr;

		// ------------
		// Create meshes
		// ------------

		int mqpr = 3;
		// The road is split 3 by 3 and the sides and walls 2 by 2. These counts fix the block
		// sizes below and are passed to the split methods as columns (along the track) and rows
		// (across it).
		int mqpc = 3;
		int sqpr = 2;
		int sqpc = 2;
		int wqpr = 2;
		int wqpc = 2;

		// Each row of the mesh arrays reserves one block per step: with 4 steps, each road row
		// holds 4*9*12 = 432 vertex ints and 4*9*8 = 288 coordinate ints.
		mscRoadVertices = new int[numBasePoints-1][numInterpolationSteps*mqpc*mqpr*4*3];
		mscRoadCoordinates = new int[numBasePoints-1][numInterpolationSteps*mqpc*mqpr*4*2];
		mscLeftSideVertices = new int[numBasePoints-1][numInterpolationSteps*sqpc*sqpr*4*3];
		mscLeftSideCoordinates = new int[numBasePoints-1][numInterpolationSteps*sqpc*sqpr*4*2];
		mscRightSideVertices = new int[numBasePoints-1][numInterpolationSteps*sqpc*sqpr*4*3];
		mscRightSideCoordinates = new int[numBasePoints-1][numInterpolationSteps*sqpc*sqpr*4*2];
		mscLeftWallVertices = new int[numBasePoints-1][numInterpolationSteps*wqpc*wqpr*4*3];
		mscLeftWallCoordinates = new int[numBasePoints-1][numInterpolationSteps*wqpc*wqpr*4*2];
		mscRightWallVertices = new int[numBasePoints-1][numInterpolationSteps*wqpc*wqpr*4*3];
		mscRightWallCoordinates = new int[numBasePoints-1][numInterpolationSteps*wqpc*wqpr*4*2];

		// --------
		// Create vertex buffers for subdivided main road.
		// --------

		vIndex = 0;
		// vIndex is reset per surface but not per segment, because the vertex arrays run
		// continuously over all points. Each quad copies 12 values, the current point's pair
		// followed by the next point's pair, and then moves on by one point (6).
		for (int i=0; i<numBasePoints-1; i++) {
			// Loop for subdivisions between our base points
			for (int k=0; k<numInterpolationSteps; k++) {
				// Copy vertices for quad from mesh.
				for (int j=0; j<12; j++) {
					// If vIndex+j runs past the end, vIndex becomes -j so that reading continues
					// from index 0. With the sizes from createGeometry, the last quad starts at
					// 6*(quads-1) and ends exactly at the final element.
					if ((vIndex+j) > (roadVertices.length -1)) {
						vIndex = -j;
					}
					// The raw quad goes into the first 12 slots of this step's block of
					// columns*rows*12.
					mscRoadVertices[i][k*mqpc*mqpr*12+j] = roadVertices[vIndex+j];
				}
				vIndex += 6;
				// The split must follow the copy at once, because it reads those first 12 slots
				// and then overwrites the whole block.
				splitMainQuadVertices(mscRoadVertices, i, k, mqpc, mqpr);
			}
			// Create the coordinates for the main quad.
			for (int j=0; j<numInterpolationSteps; j++) {
				// Global step number across all segments; for example, segment 1, step 2 with 4
				// steps per segment gives 6.
				inr = i*numInterpolationSteps+j;
				for (int m=0; m<8; m++) {
					// Copies the tile's 8 values into the first 8 slots of this step's coordinate
					// block, which the split then reads and subdivides.
					mscRoadCoordinates[i][j*mqpc*mqpr*8+m] = (short) Track.TXT_TILES_COORDINATES[mainRoadTextureNr[inr]][m];
				}
				splitMainQuadCoordinates(mscRoadCoordinates, i, j, mqpc, mqpr);
			}
		}

		// --------
		// Create vertex buffers for subdivided left side.
		// --------

		vIndex = 0;
		// Same scheme as the road, with a 2 by 2 split and leftSideTextureNr.
		for (int i=0; i<numBasePoints-1; i++) {
			// Loop for subdivisions between our base points
			for (int k=0; k<numInterpolationSteps; k++) {
				// Copy vertices for quad from mesh.
				for (int j=0; j<12; j++) {
					if ((vIndex+j) > (leftSideVertices.length -1)) {
						vIndex = -j;
					}
					mscLeftSideVertices[i][k*sqpc*sqpr*12+j] = leftSideVertices[vIndex+j];
				}
				vIndex += 6;
				splitMainQuadVertices(mscLeftSideVertices, i, k, sqpc, sqpr);
			}
			// Create the coordinates for the main quad.
			for (int j=0; j<numInterpolationSteps; j++) {
				inr = i*numInterpolationSteps+j;
				for (int m=0; m<8; m++) {
					mscLeftSideCoordinates[i][j*sqpc*sqpr*8+m] = (short) Track.TXT_TILES_COORDINATES[leftSideTextureNr[inr]][m];
				}
				splitMainQuadCoordinates(mscLeftSideCoordinates, i, j, sqpc, sqpr);
			}
		}

		// --------
		// Create vertex buffers for subdivided right side.
		// --------

		vIndex = 0;
		// Same scheme for the right side, using rightSideTextureNr.
		for (int i=0; i<numBasePoints-1; i++) {
			// Loop for subdivisions between our base points
			for (int k=0; k<numInterpolationSteps; k++) {
				// Copy vertices for quad from mesh.
				for (int j=0; j<12; j++) {
					if ((vIndex+j) > (rightSideVertices.length -1)) {
						vIndex = -j;
					}
					mscRightSideVertices[i][k*sqpc*sqpr*12+j] = rightSideVertices[vIndex+j];
				}
				vIndex += 6;
				splitMainQuadVertices(mscRightSideVertices, i, k, sqpc, sqpr);
			}
			// Create the coordinates for the main quad.
			for (int j=0; j<numInterpolationSteps; j++) {
				inr = i*numInterpolationSteps+j;
				for (int m=0; m<8; m++) {
					mscRightSideCoordinates[i][j*sqpc*sqpr*8+m] = (short) Track.TXT_TILES_COORDINATES[rightSideTextureNr[inr]][m];
				}
				splitMainQuadCoordinates(mscRightSideCoordinates, i, j, sqpc, sqpr);
			}
		}

		// --------
		// Create vertex buffers for subdivided left wall.
		// --------

		vIndex = 0;
		// Same scheme for the left wall. Its coordinates always come from the fixed row 7 of the
		// tile table, so no texture number array is read.
		for (int i=0; i<numBasePoints-1; i++) {
			// Loop for sub divisions between our base points
			for (int k=0; k<numInterpolationSteps; k++) {
				// Copy vertices for quad from mesh.
				for (int j=0; j<12; j++) {
					if ((vIndex+j) > (leftWallVertices.length -1)) {
						vIndex = -j;
					}
					mscLeftWallVertices[i][k*wqpc*wqpr*12+j] = leftWallVertices[vIndex+j];
				}
				vIndex += 6;
				splitMainQuadVertices(mscLeftWallVertices, i, k, wqpc, wqpr);
			}
			// Create the coordinates for the main quad.
			for (int j=0; j<numInterpolationSteps; j++) {
				for (int m=0; m<8; m++) {
					mscLeftWallCoordinates[i][j*wqpc*wqpr*8+m] = (short) Track.TXT_TILES_COORDINATES[7][m];
				}
				splitMainQuadCoordinates(mscLeftWallCoordinates, i, j, wqpc, wqpr);
			}
		}

		// --------
		// Create vertex buffers for subdivided right wall.
		// --------

		vIndex = 0;
		// Same scheme for the right wall, also with fixed row 7.
		for (int i=0; i<numBasePoints-1; i++) {
			// Loop for sub divisions between our base points
			for (int k=0; k<numInterpolationSteps; k++) {
				// Copy vertices for quad from mesh.
				for (int j=0; j<12; j++) {
					if ((vIndex+j) > (rightWallVertices.length -1)) {
						vIndex = -j;
					}
					mscRightWallVertices[i][k*wqpc*wqpr*12+j] = rightWallVertices[vIndex+j];
				}
				vIndex += 6;
				splitMainQuadVertices(mscRightWallVertices, i, k, wqpc, wqpr);
			}
			// Create the coordinates for the main quad.
			for (int j=0; j<numInterpolationSteps; j++) {
				for (int m=0; m<8; m++) {
					mscRightWallCoordinates[i][j*wqpc*wqpr*8+m] = (short) Track.TXT_TILES_COORDINATES[7][m];
				}
				splitMainQuadCoordinates(mscRightWallCoordinates, i, j, wqpc, wqpr);
			}
		}
	}

	/**
	 * Scratch vectors shared by both split methods. Each split call overwrites v1 to v4 at its
	 * start, and the other fields are reassigned inside it, so no value carries over between
	 * calls.
	 */
	Vector3D v1 = new Vector3D();
	Vector3D v2 = new Vector3D();
	Vector3D v3 = new Vector3D();
	Vector3D v4 = new Vector3D();
	Vector3D vb1, vb2, vb3, vb4;
	Vector3D vcd1, vcd2;	// Column difference vector
	Vector3D vrd1, vrd2;	// Row difference vector. 

	/**
	 * Turns one quad of 12 ints into mqpc*mqpr sub-quads in place. The columns step along the
	 * edges v1→v4 and v2→v3, and the rows step across each column. Every sub-quad keeps the corner
	 * order of the reordered input. Corners are truncated to int.
	 */
	private void splitMainQuadVertices(int[][] vertices, int i, int k, int mqpc, int mqpr) {
		Vector3D vt1, vt2;
		int x, y, z;	// Temp variables.
 
		// --------
		// Swap the third and fourth point of the quad.
		// --------
		x = vertices[i][k*mqpc*mqpr*12+6]; y = vertices[i][k*mqpc*mqpr*12+7]; z = vertices[i][k*mqpc*mqpr*12+8];
		// The copied quad is ordered point i (left, right) and then point i+1 (left, right).
		// Swapping the last two corners makes the order go round the quad, so v4−v1 and v3−v2 are
		// the two opposite long edges used below.
		vertices[i][k*mqpc*mqpr*12+6] = vertices[i][k*mqpc*mqpr*12+9];
		vertices[i][k*mqpc*mqpr*12+7] = vertices[i][k*mqpc*mqpr*12+10];
		vertices[i][k*mqpc*mqpr*12+8] = vertices[i][k*mqpc*mqpr*12+11];
		vertices[i][k*mqpc*mqpr*12+9] = x; vertices[i][k*mqpc*mqpr*12+10] = y; vertices[i][k*mqpc*mqpr*12+11] = z;

		// --------
		// Set up vectors for easy calculations later on.
		// -------
		v1.set(vertices[i][k*mqpc*mqpr*12+0],vertices[i][k*mqpc*mqpr*12+1],vertices[i][k*mqpc*mqpr*12+2]);
		// The corners are copied into the vectors before the block is overwritten, so later writes
		// to slots 0 to 11 do not disturb them.
		v2.set(vertices[i][k*mqpc*mqpr*12+3],vertices[i][k*mqpc*mqpr*12+4],vertices[i][k*mqpc*mqpr*12+5]);
		v3.set(vertices[i][k*mqpc*mqpr*12+6],vertices[i][k*mqpc*mqpr*12+7],vertices[i][k*mqpc*mqpr*12+8]);
		v4.set(vertices[i][k*mqpc*mqpr*12+9],vertices[i][k*mqpc*mqpr*12+10],vertices[i][k*mqpc*mqpr*12+11]);

		// --------
		// Calculate column difference vectors.
		// --------

		vcd1 = Vector3D.sub(v4,v1);
		// Each long edge is cut into mqpc equal steps; with v1 = (0,0,0), v4 = (300,0,0) and 3
		// columns, vcd1 = (100,0,0).
		vcd1.scalarDiv(mqpc);
		vcd2 = Vector3D.sub(v3,v2);
		vcd2.scalarDiv(mqpc);

		// --------
		// Loop for columns, for each column, calculate the vertices for the rows.
		// --------

		for (int m=0; m<mqpc; m++) {
			// --------
			// Calculate begin and end coordinates for current row.
			// --------

			vb1 = Vector3D.add(v1, Vector3D.scalarMul(m, vcd1));
			// Column m spans from m to m+1 steps along both edges. vb1 and vb4 lie on the v1 edge
			// and vb2 and vb3 on the v2 edge; in the example above, column 1 runs from x=100 to
			// x=200.
			vb2 = Vector3D.add(v2, Vector3D.scalarMul(m, vcd2));
			vb3 = Vector3D.add(v2, Vector3D.scalarMul((m + 1), vcd2));
			vb4 = Vector3D.add(v1, Vector3D.scalarMul((m + 1), vcd1));

			// --------
			// Calculate row difference vectors.
			// --------

			vrd1 = Vector3D.sub(vb2, vb1);
			// Each column is then cut across into mqpr steps, from vb1 toward vb2 and from vb4
			// toward vb3.
			vrd1.scalarDiv(mqpr);
			vrd2 = Vector3D.sub(vb3, vb4);
			vrd2.scalarDiv(mqpr);

			// --------
			// Loop for rows, for each column, calculate the vertices.
			// --------

			for (int j=0; j<mqpr; j++) {
				// --------
				// Calculate coordinates for current vertex and store in vertices mesh.
				// --------

				vt1 = Vector3D.add(vb1, Vector3D.scalarMul(j,vrd1));
				// Sub-quad (m, j) is stored at k*c*r*12 + (m*r + j)*12. For example, c=r=3, k=1,
				// m=2, j=1 gives 108+72+12 = 192. Row j's near corners go to slots 0 to 2 and 9 to
				// 11.
				vt2 = Vector3D.add(vb4, Vector3D.scalarMul(j,vrd2));
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+0] = (int) vt1.getx();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+1] = (int) vt1.gety();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+2] = (int) vt1.getz();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+9] = (int) vt2.getx();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+10] = (int) vt2.gety();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+11] = (int) vt2.getz();

				// Row j+1 gives the far corners, slots 3 to 5 and 6 to 8, so each sub-quad runs
				// corner 1, 2, 3, 4 like the whole quad.
				vt1 = Vector3D.add(vb1, Vector3D.scalarMul((j + 1), vrd1));
				vt2 = Vector3D.add(vb4, Vector3D.scalarMul((j + 1), vrd2));
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+3] = (int) vt1.getx();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+4] = (int) vt1.gety();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+5] = (int) vt1.getz();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+6] = (int) vt2.getx();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+7] = (int) vt2.gety();
				vertices[i][k*mqpc*mqpr*12+m*mqpr*12+j*12+8] = (int) vt2.getz();
			}
		}
	}

	/**
	 * Applies the same reorder and grid split to one quad's four texture coordinate pairs, 8 ints,
	 * using the third vector component as a zero placeholder. The results are truncated to int.
	 */
	private void splitMainQuadCoordinates(int[][] coordinates, int i, int j, int mqpc, int mqpr) {
		Vector3D vt1, vt2;

		int tx, ty;

		// --------------------------------------
		// Change order.
		// --------------------------------------

		tx = coordinates[i][j*mqpc*mqpr*8+4]; ty = coordinates[i][j*mqpc*mqpr*8+5];
		// Swaps pairs 2 and 3, matching the vertex corner swap, so each coordinate pair stays with
		// its corner.
		coordinates[i][j*mqpc*mqpr*8+4] = coordinates[i][j*mqpc*mqpr*8+6];
		coordinates[i][j*mqpc*mqpr*8+5] = coordinates[i][j*mqpc*mqpr*8+7];
		coordinates[i][j*mqpc*mqpr*8+6] = tx;
		coordinates[i][j*mqpc*mqpr*8+7] = ty;

		// --------------------------------------
		// Set up vectors for easy calculations later on.
		// --------------------------------------

		v1.set(coordinates[i][j*mqpc*mqpr*8+0],coordinates[i][j*mqpc*mqpr*8+1],0.0f);
		// z is fixed at 0, so the 3D vector operations act only on the 2D pairs.
		v2.set(coordinates[i][j*mqpc*mqpr*8+2],coordinates[i][j*mqpc*mqpr*8+3],0.0f);
		v3.set(coordinates[i][j*mqpc*mqpr*8+4],coordinates[i][j*mqpc*mqpr*8+5],0.0f);
		v4.set(coordinates[i][j*mqpc*mqpr*8+6],coordinates[i][j*mqpc*mqpr*8+7],0.0f);

		// --------------------------------------
		// Calculate column difference vectors.
		// --------------------------------------

		vcd1 = Vector3D.sub(v4,v1);
		// Splits the coordinate edges like the vertex edges; an edge from u=0 to u=64 over 2
		// columns steps by 32.
		vcd1.scalarDiv(mqpc);
		vcd2 = Vector3D.sub(v3,v2);
		vcd2.scalarDiv(mqpc);

		// --------------------------------------
		// Loop for columns, for each column, calculate the coordinates for the rows.
		// --------------------------------------

		for (int m=0; m<mqpc; m++) {
			// --------------------------------------
			// Calculate begin and end coordinates for current row.
			// --------------------------------------

			vb1 = Vector3D.add(v1, Vector3D.scalarMul(m, vcd1));
			vb2 = Vector3D.add(v2, Vector3D.scalarMul(m, vcd2));
			vb3 = Vector3D.add(v2, Vector3D.scalarMul((m + 1), vcd2));
			vb4 = Vector3D.add(v1, Vector3D.scalarMul((m + 1), vcd1));

			// --------------------------------------
			// Calculate row difference vectors.
			// --------------------------------------

			vrd1 = Vector3D.sub(vb2, vb1);
			vrd1.scalarDiv(mqpr);
			vrd2 = Vector3D.sub(vb3, vb4);
			vrd2.scalarDiv(mqpr);

			// --------------------------------------
			// Loop for rows, for each row, calculate the coordinates.
			// --------------------------------------

			for (int k=0; k<mqpr; k++) {
				// --------------------------------------
				// Calculate coordinates for current tile and store in coordinates.
				// --------------------------------------

				vt1 = Vector3D.add(vb1, Vector3D.scalarMul(k,vrd1));
				// Sub-quad (m, k) starts at j*c*r*8 + (m*r + k)*8; row k's corners fill pairs 0
				// (slots 0, 1) and 3 (slots 6, 7).
				vt2 = Vector3D.add(vb4, Vector3D.scalarMul(k,vrd2));
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+0] = (int) vt1.getx();
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+1] = (int) vt1.gety();
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+6] = (int) vt2.getx();
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+7] = (int) vt2.gety();

				// Row k+1 fills pairs 1 and 2, keeping the same corner order as the vertices.
				vt1 = Vector3D.add(vb1, Vector3D.scalarMul((k + 1), vrd1));
				vt2 = Vector3D.add(vb4, Vector3D.scalarMul((k + 1), vrd2));
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+2] = (int) vt1.getx();
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+3] = (int) vt1.gety();
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+4] = (int) vt2.getx();
				coordinates[i][j*mqpc*mqpr*8+m*mqpr*8+k*8+5] = (int) vt2.gety();
			}
		}
    }

	/**
	 * Overwrites the first point's six values and the last point's six values in each of the five
	 * vertex arrays with vertices from mTrack, so the shortcut's ends coincide with main-track
	 * geometry. It needs createGeometry first and must run before createMeshes for its edits to
	 * reach the meshes.
	 */
	public void updateFitPoints() {
		int index;

		// Left wall first.
		if (startSide == 0) {
			// With startSide 0, startPoints are used in the order 0 to 3. Each surface takes two
			// neighbouring indexes, so adjoining surfaces share a vertex.
			index = startPoints[0];
			// mTrack's arrays hold 6 shorts per point, so point 10 starts at 60. Offsets +0 to 2
			// are its first vertex and +3 to 5 its second; both wall vertices are copied.
			leftWallVertices[0] = mTrack.leftWallVertices[(index*3)*2 + 0+0];
			leftWallVertices[1] = mTrack.leftWallVertices[(index*3)*2 + 0+1];
			leftWallVertices[2] = mTrack.leftWallVertices[(index*3)*2 + 0+2];
			leftWallVertices[3] = mTrack.leftWallVertices[(index*3)*2 + 3+0];
			leftWallVertices[4] = mTrack.leftWallVertices[(index*3)*2 + 3+1];
			leftWallVertices[5] = mTrack.leftWallVertices[(index*3)*2 + 3+2];
			// Left side first.
			leftSideVertices[0] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			leftSideVertices[1] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			leftSideVertices[2] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			index = startPoints[1];
			// The side's second vertex comes from startPoints[1], the same vertex the road's first
			// vertex uses just below.
			leftSideVertices[3] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			leftSideVertices[4] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			leftSideVertices[5] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			// Main road left side.
			index = startPoints[1];
			roadVertices[0] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			roadVertices[1] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			roadVertices[2] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			index = startPoints[2];
			roadVertices[3] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			roadVertices[4] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			roadVertices[5] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			// Right side first.
			index = startPoints[2];
			rightSideVertices[0] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			rightSideVertices[1] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			rightSideVertices[2] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			index = startPoints[3];
			rightSideVertices[3] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			rightSideVertices[4] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			rightSideVertices[5] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			// right wall first.
			rightWallVertices[0] = mTrack.leftWallVertices[(index*3)*2 + 0+0];
			rightWallVertices[1] = mTrack.leftWallVertices[(index*3)*2 + 0+1];
			rightWallVertices[2] = mTrack.leftWallVertices[(index*3)*2 + 0+2];
			rightWallVertices[3] = mTrack.leftWallVertices[(index*3)*2 + 3+0];
			rightWallVertices[4] = mTrack.leftWallVertices[(index*3)*2 + 3+1];
			rightWallVertices[5] = mTrack.leftWallVertices[(index*3)*2 + 3+2];
		} else {
			// With another startSide, the right arrays are read and startPoints run from 3 down to
			// 0, so the cross-section keeps its left-to-right order.
			index = startPoints[3];
			leftWallVertices[0] = mTrack.rightWallVertices[(index*3)*2 + 0+0];
			leftWallVertices[1] = mTrack.rightWallVertices[(index*3)*2 + 0+1];
			leftWallVertices[2] = mTrack.rightWallVertices[(index*3)*2 + 0+2];
			leftWallVertices[3] = mTrack.rightWallVertices[(index*3)*2 + 3+0];
			leftWallVertices[4] = mTrack.rightWallVertices[(index*3)*2 + 3+1];
			leftWallVertices[5] = mTrack.rightWallVertices[(index*3)*2 + 3+2];
			// Left side first.
			leftSideVertices[0] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			leftSideVertices[1] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			leftSideVertices[2] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			index = startPoints[2];
			leftSideVertices[3] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			leftSideVertices[4] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			leftSideVertices[5] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			// Main road left side.
			index = startPoints[2];
			roadVertices[0] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			roadVertices[1] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			roadVertices[2] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			index = startPoints[1];
			roadVertices[3] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			roadVertices[4] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			roadVertices[5] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			// Right side first.
			index = startPoints[1];
			rightSideVertices[0] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			rightSideVertices[1] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			rightSideVertices[2] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			index = startPoints[0];
			rightSideVertices[3] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			rightSideVertices[4] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			rightSideVertices[5] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			// right wall first.
			rightWallVertices[0] = mTrack.rightWallVertices[(index*3)*2 + 0+0];
			rightWallVertices[1] = mTrack.rightWallVertices[(index*3)*2 + 0+1];
			rightWallVertices[2] = mTrack.rightWallVertices[(index*3)*2 + 0+2];
			rightWallVertices[3] = mTrack.rightWallVertices[(index*3)*2 + 3+0];
			rightWallVertices[4] = mTrack.rightWallVertices[(index*3)*2 + 3+1];
			rightWallVertices[5] = mTrack.rightWallVertices[(index*3)*2 + 3+2];
	    }

		// Left wall first.
	    if (endSide == 0) {
			// The end branch writes the last six entries, the final point's pair, and with endSide
			// 0 reads endPoints from 3 down to 0.
			index = endPoints[3];
			leftWallVertices[leftWallVertices.length-6] = mTrack.leftWallVertices[(index*3)*2 + 0+0];
			leftWallVertices[leftWallVertices.length-5] = mTrack.leftWallVertices[(index*3)*2 + 0+1];
			leftWallVertices[leftWallVertices.length-4] = mTrack.leftWallVertices[(index*3)*2 + 0+2];
			leftWallVertices[leftWallVertices.length-3] = mTrack.leftWallVertices[(index*3)*2 + 3+0];
			leftWallVertices[leftWallVertices.length-2] = mTrack.leftWallVertices[(index*3)*2 + 3+1];
			leftWallVertices[leftWallVertices.length-1] = mTrack.leftWallVertices[(index*3)*2 + 3+2];
			// Left side first.
			leftSideVertices[leftSideVertices.length-6] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			leftSideVertices[leftSideVertices.length-5] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			leftSideVertices[leftSideVertices.length-4] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			index = endPoints[2];
			leftSideVertices[leftSideVertices.length-3] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			leftSideVertices[leftSideVertices.length-2] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			leftSideVertices[leftSideVertices.length-1] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			// Main road left side.
			index = endPoints[2];
			roadVertices[roadVertices.length-6] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			roadVertices[roadVertices.length-5] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			roadVertices[roadVertices.length-4] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			index = endPoints[1];
			roadVertices[roadVertices.length-3] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			roadVertices[roadVertices.length-2] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			roadVertices[roadVertices.length-1] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			// Right side first.
			index = endPoints[1];
			rightSideVertices[rightSideVertices.length-6] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			rightSideVertices[rightSideVertices.length-5] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			rightSideVertices[rightSideVertices.length-4] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			index = endPoints[0];
			rightSideVertices[rightSideVertices.length-3] = mTrack.leftSideVertices[(index*3)*2 + 0+0];
			rightSideVertices[rightSideVertices.length-2] = mTrack.leftSideVertices[(index*3)*2 + 0+1];
			rightSideVertices[rightSideVertices.length-1] = mTrack.leftSideVertices[(index*3)*2 + 0+2];
			// Right wall first.
			rightWallVertices[rightWallVertices.length-6] = mTrack.leftWallVertices[(index*3)*2 + 0+0];
			rightWallVertices[rightWallVertices.length-5] = mTrack.leftWallVertices[(index*3)*2 + 0+1];
			rightWallVertices[rightWallVertices.length-4] = mTrack.leftWallVertices[(index*3)*2 + 0+2];
			rightWallVertices[rightWallVertices.length-3] = mTrack.leftWallVertices[(index*3)*2 + 3+0];
			rightWallVertices[rightWallVertices.length-2] = mTrack.leftWallVertices[(index*3)*2 + 3+1];
			rightWallVertices[rightWallVertices.length-1] = mTrack.leftWallVertices[(index*3)*2 + 3+2];
		} else {
			// With another endSide, the right arrays are read and endPoints run from 0 up to 3,
			// the reverse of the branch above.
			index = endPoints[0];
			leftWallVertices[leftWallVertices.length-6] = mTrack.rightWallVertices[(index*3)*2 + 0+0];
			leftWallVertices[leftWallVertices.length-5] = mTrack.rightWallVertices[(index*3)*2 + 0+1];
			leftWallVertices[leftWallVertices.length-4] = mTrack.rightWallVertices[(index*3)*2 + 0+2];
			leftWallVertices[leftWallVertices.length-3] = mTrack.rightWallVertices[(index*3)*2 + 3+0];
			leftWallVertices[leftWallVertices.length-2] = mTrack.rightWallVertices[(index*3)*2 + 3+1];
			leftWallVertices[leftWallVertices.length-1] = mTrack.rightWallVertices[(index*3)*2 + 3+2];
			// Left side first.
			leftSideVertices[leftSideVertices.length-6] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			leftSideVertices[leftSideVertices.length-5] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			leftSideVertices[leftSideVertices.length-4] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			index = endPoints[1];
			leftSideVertices[leftSideVertices.length-3] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			leftSideVertices[leftSideVertices.length-2] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			leftSideVertices[leftSideVertices.length-1] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			// Main road left side.
			index = endPoints[1];
			roadVertices[roadVertices.length-6] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			roadVertices[roadVertices.length-5] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			roadVertices[roadVertices.length-4] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			index = endPoints[2];
			roadVertices[roadVertices.length-3] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			roadVertices[roadVertices.length-2] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			roadVertices[roadVertices.length-1] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			// Right side first.
			index = endPoints[2];
			rightSideVertices[rightSideVertices.length-6] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			rightSideVertices[rightSideVertices.length-5] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			rightSideVertices[rightSideVertices.length-4] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			index = endPoints[3];
			rightSideVertices[rightSideVertices.length-3] = mTrack.rightSideVertices[(index*3)*2 + 3+0];
			rightSideVertices[rightSideVertices.length-2] = mTrack.rightSideVertices[(index*3)*2 + 3+1];
			rightSideVertices[rightSideVertices.length-1] = mTrack.rightSideVertices[(index*3)*2 + 3+2];
			// Right wall first.
			rightWallVertices[rightWallVertices.length-6] = mTrack.rightWallVertices[(index*3)*2 + 0+0];
			rightWallVertices[rightWallVertices.length-5] = mTrack.rightWallVertices[(index*3)*2 + 0+1];
			rightWallVertices[rightWallVertices.length-4] = mTrack.rightWallVertices[(index*3)*2 + 0+2];
			rightWallVertices[rightWallVertices.length-3] = mTrack.rightWallVertices[(index*3)*2 + 3+0];
			rightWallVertices[rightWallVertices.length-2] = mTrack.rightWallVertices[(index*3)*2 + 3+1];
			rightWallVertices[rightWallVertices.length-1] = mTrack.rightWallVertices[(index*3)*2 + 3+2];
		}
	}
}
