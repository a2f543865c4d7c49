// A small stand-in written for this project for the helper package the game imports
// (com.openglesbook.common). It holds only the members the game calls.
package com.openglesbook.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Geometry for the game's shapes. After a gen method, mBuffer holds 8 floats a vertex
 * (position 3, normal 3, texcoord 2: a 32-byte stride), getVertices() the positions alone,
 * getTexCoords() the texcoords alone and getIndices() the triangles (unsigned shorts, wound
 * counter-clockwise seen from outside). Every buffer is direct, in native order, at position 0,
 * and empty (never null) until a gen method fills it. Each gen call replaces the whole shape.
 *
 * The block shapes sit in the unit cell [0,1]^3: a size below 1 centres them in it, leaving
 * (1 - size) / 2 free on each side.
 */
public class ESShapes
{
	public FloatBuffer mBuffer = newFloatBuffer(0);

	private FloatBuffer mVertices = newFloatBuffer(0);
	private FloatBuffer mTexCoords = newFloatBuffer(0);
	private ShortBuffer mIndices = newShortBuffer(0);
	private int mNumIndices = 0;

	// Unsigned short indices reach 65535, so a shape holds at most 65536 vertices.
	private static final int MAX_VERTICES = 65536;

	// Faces of a box, by outward axis (0 x, 1 y, 2 z) and sign. Each face's "right" and "up"
	// directions as seen from outside pick its texcoords: u runs to the right, v runs down, so a
	// texture's top row shows at the face's top.
	private static final int[][] FACES = {
		// axis, sign, right axis, right sign, up axis, up sign
		{ 2,  1,  0,  1,  1,  1 },	// +z
		{ 2, -1,  0, -1,  1,  1 },	// -z
		{ 0,  1,  2, -1,  1,  1 },	// +x
		{ 0, -1,  2,  1,  1,  1 },	// -x
		{ 1,  1,  0,  1,  2, -1 },	// +y (top: v runs toward +z)
		{ 1, -1,  0,  1,  2,  1 },	// -y
	};

	// Vertices (8 floats each) and indices while a shape is built.
	private float[] vData = new float[8 * 64];
	private int vCount;
	private short[] iData = new short[64];
	private int iCount;

	public FloatBuffer getVertices()
	{
		mVertices.position(0);
		return mVertices;
	}

	public FloatBuffer getTexCoords()
	{
		mTexCoords.position(0);
		return mTexCoords;
	}

	public ShortBuffer getIndices()
	{
		mIndices.position(0);
		return mIndices;
	}

	public int getNumIndices()
	{
		return mNumIndices;
	}

	/**
	 * A square over x 0..size and y 0..-size at z 0, facing +z. Texcoords are (x, -y) / size, so
	 * the corner at (0, 0) takes the texture's top-left texel.
	 */
	public void genFlat(float size)
	{
		begin();
		float[] n = { 0, 0, 1 };
		int a = vertex(0, 0, 0, n, 0, 0);
		int b = vertex(size, 0, 0, n, 1, 0);
		int c = vertex(size, -size, 0, n, 1, 1);
		int d = vertex(0, -size, 0, n, 0, 1);
		index(a, d, c);
		index(a, c, b);
		end();
	}

	/**
	 * A cube with chamfered edges: each face an inset square with texcoords 0..1, 12 edge strips
	 * and 8 corner triangles.
	 */
	public void genCubeBevel(float size)
	{
		float o = (1 - size) / 2;
		genBevelBox(new float[] { o, o, o }, new float[] { 1 - o, 1 - o, 1 - o }, 0.05f * size);
	}

	/**
	 * genCubeBevel's shape two cells tall (y 0..2), with the same vertex order and the very same
	 * indices, so it can be drawn with genCubeBevel's index buffer. Side faces take texcoords
	 * 0..1 over the full height.
	 */
	public void genCubeBevelDouble(float size)
	{
		float o = (1 - size) / 2;
		genBevelBox(new float[] { o, o, o }, new float[] { 1 - o, 2 - o, 1 - o }, 0.05f * size);
	}

	/**
	 * A plain cube: 24 vertices, 36 indices, each face with texcoords 0..1.
	 */
	public void genAC(float size)
	{
		begin();
		float o = (1 - size) / 2;
		float[] lo = { o, o, o };
		float[] hi = { 1 - o, 1 - o, 1 - o };
		for(int f = 0; f < 6; f++)
		{
			boxFace(FACES[f], lo, hi, 0);
		}
		end();
	}

	/**
	 * A flower pot: tapered sides from a narrow base up to a rim, the rim's outer band, its
	 * underside, its top, the soil and the base. The rim's top sits at about 0.6 of the cell.
	 */
	public void genPot(float size)
	{
		begin();
		float o = (1 - size) / 2;
		float bottom = o;
		float bodyTop = 0.5f * size + o;
		float rimTop = 0.6f * size + o;
		float soil = 0.55f * size + o;
		float baseHalf = 0.28f * size;
		float bodyHalf = 0.38f * size;
		float rimHalf = 0.44f * size;
		float innerHalf = 0.36f * size;

		// Tapered body.
		frustumSides(bottom, baseHalf, bodyTop, bodyHalf);
		// Rim underside: a flat ring facing down from the body's top out to the rim.
		flatRing(bodyTop, bodyHalf, rimHalf, -1);
		// Rim outer band.
		frustumSides(bodyTop, rimHalf, rimTop, rimHalf);
		// Rim top: a flat ring facing up from the rim in to the soil opening.
		flatRing(rimTop, innerHalf, rimHalf, 1);
		// Inner wall from the rim top down to the soil, facing inward.
		innerSides(soil, rimTop, innerHalf);
		// Soil.
		flatSquare(soil, innerHalf, 1);
		// Base.
		flatSquare(bottom, baseHalf, -1);
		end();
	}

	/**
	 * A flat band in the x-z plane at y 0 around (0.5, 0, 0.5), facing +y: 24 segments, inner
	 * radius 0.3 * size, outer 0.45 * size. u runs once round the ring, v from the inner edge (0)
	 * to the outer edge (1).
	 */
	public void genRing(float size)
	{
		begin();
		final int segments = 24;
		float inner = 0.3f * size;
		float outer = 0.45f * size;
		float[] n = { 0, 1, 0 };
		for(int i = 0; i <= segments; i++)
		{
			double a = 2 * Math.PI * i / segments;
			float c = (float)Math.cos(a);
			float s = (float)Math.sin(a);
			float u = (float)i / segments;
			vertex(0.5f + inner * c, 0, 0.5f + inner * s, n, u, 0);
			vertex(0.5f + outer * c, 0, 0.5f + outer * s, n, u, 1);
		}
		for(int i = 0; i < segments; i++)
		{
			int in0 = 2 * i;
			int out0 = 2 * i + 1;
			int in1 = 2 * i + 2;
			int out1 = 2 * i + 3;
			tri(in0, out0, out1, n);
			tri(in0, out1, in1, n);
		}
		end();
	}

	/**
	 * The terrain: every face of a cell whose slot 0 is 1 and slot 1 is type that looks onto a
	 * cell that is not such a cell (outside the array counts as not). Cell (x, y, z) fills
	 * [x, x+1] x [y, y+1] x [z, z+1]; each face is a unit square with texcoords 0..1. Faces past
	 * the 65536-vertex limit of short indices are left out.
	 */
	public void genLevel(int type, int[][][][] levelData)
	{
		begin();
		if(levelData != null)
		{
			float[] lo = new float[3];
			float[] hi = new float[3];
			int[] cell = new int[3];
			for(int x = 0; x < levelData.length; x++)
			{
				if(levelData[x] == null)
				{
					continue;
				}
				for(int y = 0; y < levelData[x].length; y++)
				{
					if(levelData[x][y] == null)
					{
						continue;
					}
					for(int z = 0; z < levelData[x][y].length; z++)
					{
						if(!isCell(levelData, x, y, z, type))
						{
							continue;
						}
						lo[0] = x;
						lo[1] = y;
						lo[2] = z;
						hi[0] = x + 1;
						hi[1] = y + 1;
						hi[2] = z + 1;
						for(int f = 0; f < 6; f++)
						{
							cell[0] = x;
							cell[1] = y;
							cell[2] = z;
							cell[FACES[f][0]] += FACES[f][1];
							if(isCell(levelData, cell[0], cell[1], cell[2], type))
							{
								continue;
							}
							if(vCount + 4 > MAX_VERTICES)
							{
								continue;
							}
							boxFace(FACES[f], lo, hi, 0);
						}
					}
				}
			}
		}
		end();
	}

	// ---------------------------------------------------------------- building

	private static boolean isCell(int[][][][] d, int x, int y, int z, int type)
	{
		if(x < 0 || x >= d.length || d[x] == null)
		{
			return false;
		}
		if(y < 0 || y >= d[x].length || d[x][y] == null)
		{
			return false;
		}
		if(z < 0 || z >= d[x][y].length || d[x][y][z] == null || d[x][y][z].length < 2)
		{
			return false;
		}
		return d[x][y][z][0] == 1 && d[x][y][z][1] == type;
	}

	private void begin()
	{
		vCount = 0;
		iCount = 0;
	}

	private int vertex(float x, float y, float z, float[] n, float u, float v)
	{
		if((vCount + 1) * 8 > vData.length)
		{
			float[] bigger = new float[vData.length * 2];
			System.arraycopy(vData, 0, bigger, 0, vCount * 8);
			vData = bigger;
		}
		int at = vCount * 8;
		vData[at] = x;
		vData[at + 1] = y;
		vData[at + 2] = z;
		vData[at + 3] = n[0];
		vData[at + 4] = n[1];
		vData[at + 5] = n[2];
		vData[at + 6] = u;
		vData[at + 7] = v;
		return vCount++;
	}

	private void index(int a, int b, int c)
	{
		if(iCount + 3 > iData.length)
		{
			short[] bigger = new short[iData.length * 2];
			System.arraycopy(iData, 0, bigger, 0, iCount);
			iData = bigger;
		}
		iData[iCount++] = (short)a;
		iData[iCount++] = (short)b;
		iData[iCount++] = (short)c;
	}

	/**
	 * Adds triangle a, b, c, swapping b and c if needed so that it winds counter-clockwise seen
	 * from the side normal n points to.
	 */
	private void tri(int a, int b, int c, float[] n)
	{
		int pa = a * 8;
		int pb = b * 8;
		int pc = c * 8;
		float e1x = vData[pb] - vData[pa];
		float e1y = vData[pb + 1] - vData[pa + 1];
		float e1z = vData[pb + 2] - vData[pa + 2];
		float e2x = vData[pc] - vData[pa];
		float e2y = vData[pc + 1] - vData[pa + 1];
		float e2z = vData[pc + 2] - vData[pa + 2];
		float cx = e1y * e2z - e1z * e2y;
		float cy = e1z * e2x - e1x * e2z;
		float cz = e1x * e2y - e1y * e2x;
		if(cx * n[0] + cy * n[1] + cz * n[2] < 0)
		{
			index(a, c, b);
		}
		else
		{
			index(a, b, c);
		}
	}

	/** Adds the quad a, b, c, d (given in order round its edge) as two triangles facing n. */
	private void quad(int a, int b, int c, int d, float[] n)
	{
		tri(a, b, c, n);
		tri(a, c, d, n);
	}

	/**
	 * Texcoords of point p on face f of the box lo..hi whose faces are inset by bevel: the inset
	 * square maps to 0..1.
	 */
	private static void faceUV(int[] f, float[] lo, float[] hi, float bevel, float[] p, float[] uv)
	{
		int ra = f[2];
		int ua = f[4];
		float t = (p[ra] - (lo[ra] + bevel)) / (hi[ra] - lo[ra] - 2 * bevel);
		float u = f[3] > 0 ? t : 1 - t;
		t = (p[ua] - (lo[ua] + bevel)) / (hi[ua] - lo[ua] - 2 * bevel);
		float up = f[5] > 0 ? t : 1 - t;
		uv[0] = clamp01(u);
		uv[1] = clamp01(1 - up);
	}

	private static float clamp01(float v)
	{
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	private static float[] faceNormal(int[] f)
	{
		float[] n = new float[3];
		n[f[0]] = f[1];
		return n;
	}

	private int vertexOnFace(int[] f, float[] lo, float[] hi, float bevel, float[] p, float[] n)
	{
		float[] uv = new float[2];
		faceUV(f, lo, hi, bevel, p, uv);
		return vertex(p[0], p[1], p[2], n, uv[0], uv[1]);
	}

	/** Face f of box lo..hi, inset by bevel on its four sides. */
	private void boxFace(int[] f, float[] lo, float[] hi, float bevel)
	{
		int a = f[0];
		int r = f[2];
		int q = f[4];
		float[] n = faceNormal(f);
		float plane = f[1] > 0 ? hi[a] : lo[a];
		float r0 = lo[r] + bevel;
		float r1 = hi[r] - bevel;
		float q0 = lo[q] + bevel;
		float q1 = hi[q] - bevel;
		float[] p = new float[3];
		p[a] = plane;
		int[] v = new int[4];
		float[][] rq = { { r0, q0 }, { r1, q0 }, { r1, q1 }, { r0, q1 } };
		for(int i = 0; i < 4; i++)
		{
			p[r] = rq[i][0];
			p[q] = rq[i][1];
			v[i] = vertexOnFace(f, lo, hi, bevel, p, n);
		}
		quad(v[0], v[1], v[2], v[3], n);
	}

	private static int[] findFace(int axis, int sign)
	{
		for(int f = 0; f < 6; f++)
		{
			if(FACES[f][0] == axis && FACES[f][1] == sign)
			{
				return FACES[f];
			}
		}
		return null;
	}

	/**
	 * The box lo..hi with its edges chamfered by bevel: 6 inset faces, 12 edge strips, 8 corner
	 * triangles (96 vertices, 132 indices). The order of everything depends only on the loops,
	 * never on the sizes, so any two boxes built here share their indices.
	 */
	private void genBevelBox(float[] lo, float[] hi, float bevel)
	{
		begin();
		for(int f = 0; f < 6; f++)
		{
			boxFace(FACES[f], lo, hi, bevel);
		}

		float s2 = (float)(1 / Math.sqrt(2));
		float[] p = new float[3];
		// Edge strips: between face (a, sa) and face (c, sc), running along axis d.
		for(int a = 0; a < 3; a++)
		{
			for(int c = a + 1; c < 3; c++)
			{
				int d = 3 - a - c;
				for(int sa = -1; sa <= 1; sa += 2)
				{
					for(int sc = -1; sc <= 1; sc += 2)
					{
						int[] fa = findFace(a, sa);
						int[] fc = findFace(c, sc);
						float[] n = new float[3];
						n[a] = sa * s2;
						n[c] = sc * s2;
						float planeA = sa > 0 ? hi[a] : lo[a];
						float planeC = sc > 0 ? hi[c] : lo[c];
						float insetA = sa > 0 ? hi[a] - bevel : lo[a] + bevel;
						float insetC = sc > 0 ? hi[c] - bevel : lo[c] + bevel;
						float d0 = lo[d] + bevel;
						float d1 = hi[d] - bevel;

						p[a] = planeA;
						p[c] = insetC;
						p[d] = d0;
						int v0 = vertexOnFace(fa, lo, hi, bevel, p, n);
						p[d] = d1;
						int v1 = vertexOnFace(fa, lo, hi, bevel, p, n);
						p[a] = insetA;
						p[c] = planeC;
						int v2 = vertexOnFace(fc, lo, hi, bevel, p, n);
						p[d] = d0;
						int v3 = vertexOnFace(fc, lo, hi, bevel, p, n);
						quad(v0, v1, v2, v3, n);
					}
				}
			}
		}

		// Corner triangles: one vertex on each of the three faces meeting there.
		float s3 = (float)(1 / Math.sqrt(3));
		for(int sx = -1; sx <= 1; sx += 2)
		{
			for(int sy = -1; sy <= 1; sy += 2)
			{
				for(int sz = -1; sz <= 1; sz += 2)
				{
					int[] signs = { sx, sy, sz };
					float[] n = { sx * s3, sy * s3, sz * s3 };
					int[] v = new int[3];
					for(int a = 0; a < 3; a++)
					{
						for(int k = 0; k < 3; k++)
						{
							if(k == a)
							{
								p[k] = signs[k] > 0 ? hi[k] : lo[k];
							}
							else
							{
								p[k] = signs[k] > 0 ? hi[k] - bevel : lo[k] + bevel;
							}
						}
						v[a] = vertexOnFace(findFace(a, signs[a]), lo, hi, bevel, p, n);
					}
					tri(v[0], v[1], v[2], n);
				}
			}
		}
		end();
	}

	/**
	 * The four sides of a square frustum centred on x = z = 0.5, from half-width h0 at y0 to h1 at
	 * y1, facing outward. Each side has texcoords 0..1.
	 */
	private void frustumSides(float y0, float h0, float y1, float h1)
	{
		float slope = (h1 - h0) / (y1 - y0);
		for(int f = 0; f < 4; f++)
		{
			int[] face = FACES[f];
			int a = face[0];
			int r = face[2];
			float sa = face[1];
			// Outward normal leans down when the side widens upward.
			float[] n = new float[3];
			n[a] = sa;
			n[1] = -slope;
			normalise(n);
			float[] p = new float[3];
			int[] v = new int[4];
			// bottom-left, bottom-right, top-right, top-left as seen from outside
			float[][] corners = {
				{ -face[3], y0, h0, 0, 1 },
				{ face[3], y0, h0, 1, 1 },
				{ face[3], y1, h1, 1, 0 },
				{ -face[3], y1, h1, 0, 0 },
			};
			for(int i = 0; i < 4; i++)
			{
				float h = corners[i][2];
				p[a] = 0.5f + sa * h;
				p[r] = 0.5f + corners[i][0] * h;
				p[1] = corners[i][1];
				v[i] = vertex(p[0], p[1], p[2], n, corners[i][3], corners[i][4]);
			}
			quad(v[0], v[1], v[2], v[3], n);
		}
	}

	/** The four sides of a square tube of half-width h from y0 to y1, facing inward. */
	private void innerSides(float y0, float y1, float h)
	{
		for(int f = 0; f < 4; f++)
		{
			int[] face = FACES[f];
			int a = face[0];
			int r = face[2];
			float sa = face[1];
			float[] n = new float[3];
			n[a] = -sa;
			float[] p = new float[3];
			int[] v = new int[4];
			float[][] corners = {
				{ -1, y0, 0, 1 },
				{ 1, y0, 1, 1 },
				{ 1, y1, 1, 0 },
				{ -1, y1, 0, 0 },
			};
			for(int i = 0; i < 4; i++)
			{
				p[a] = 0.5f + sa * h;
				p[r] = 0.5f + corners[i][0] * h;
				p[1] = corners[i][1];
				v[i] = vertex(p[0], p[1], p[2], n, corners[i][2], corners[i][3]);
			}
			quad(v[0], v[1], v[2], v[3], n);
		}
	}

	/** A flat square ring at height y between half-widths hIn and hOut, facing up (1) or down. */
	private void flatRing(float y, float hIn, float hOut, int facing)
	{
		float[] n = { 0, facing, 0 };
		for(int f = 0; f < 4; f++)
		{
			int[] face = FACES[f];
			int a = face[0];
			int r = face[2];
			float sa = face[1];
			float[] p = new float[3];
			int[] v = new int[4];
			float[][] corners = {
				{ hIn, -hIn, 0, 1 },
				{ hIn, hIn, 1, 1 },
				{ hOut, hOut, 1, 0 },
				{ hOut, -hOut, 0, 0 },
			};
			for(int i = 0; i < 4; i++)
			{
				p[a] = 0.5f + sa * corners[i][0];
				p[r] = 0.5f + face[3] * corners[i][1];
				p[1] = y;
				v[i] = vertex(p[0], p[1], p[2], n, corners[i][2], corners[i][3]);
			}
			quad(v[0], v[1], v[2], v[3], n);
		}
	}

	/** A flat square of half-width h at height y centred on x = z = 0.5, facing up (1) or down. */
	private void flatSquare(float y, float h, int facing)
	{
		float[] n = { 0, facing, 0 };
		int a = vertex(0.5f - h, y, 0.5f - h, n, 0, 0);
		int b = vertex(0.5f + h, y, 0.5f - h, n, 1, 0);
		int c = vertex(0.5f + h, y, 0.5f + h, n, 1, 1);
		int d = vertex(0.5f - h, y, 0.5f + h, n, 0, 1);
		quad(a, b, c, d, n);
	}

	private static void normalise(float[] n)
	{
		float l = (float)Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
		if(l != 0)
		{
			n[0] /= l;
			n[1] /= l;
			n[2] /= l;
		}
	}

	/** Copies the built shape into fresh direct buffers. */
	private void end()
	{
		FloatBuffer all = newFloatBuffer(vCount * 8);
		FloatBuffer pos = newFloatBuffer(vCount * 3);
		FloatBuffer tex = newFloatBuffer(vCount * 2);
		for(int i = 0; i < vCount; i++)
		{
			int at = i * 8;
			all.put(vData, at, 8);
			pos.put(vData, at, 3);
			tex.put(vData, at + 6, 2);
		}
		all.position(0);
		pos.position(0);
		tex.position(0);
		ShortBuffer ind = newShortBuffer(iCount);
		ind.put(iData, 0, iCount);
		ind.position(0);

		mBuffer = all;
		mVertices = pos;
		mTexCoords = tex;
		mIndices = ind;
		mNumIndices = iCount;
	}

	private static FloatBuffer newFloatBuffer(int floats)
	{
		FloatBuffer b = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.position(0);
		return b;
	}

	private static ShortBuffer newShortBuffer(int shorts)
	{
		ShortBuffer b = ByteBuffer.allocateDirect(shorts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		b.position(0);
		return b;
	}
}
