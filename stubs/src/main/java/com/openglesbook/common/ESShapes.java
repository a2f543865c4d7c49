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
	// directions as seen from outside give its corner order and its texcoords: u runs to the
	// right, v runs down, so a texture's top row shows at the face's top.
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

	/** A box of the given size centred in the unit cell, each face with texcoords 0..1. */
	public void genCubeBevel(float size)
	{
		genBox(size, 1);
	}

	/**
	 * genCubeBevel's box two cells tall (y up to 2), with the same vertex order and the very same
	 * indices, so it can be drawn with genCubeBevel's index buffer.
	 */
	public void genCubeBevelDouble(float size)
	{
		genBox(size, 2);
	}

	/** The same box as genCubeBevel. */
	public void genAC(float size)
	{
		genBox(size, 1);
	}

	/** The same box as genCubeBevel. */
	public void genPot(float size)
	{
		genBox(size, 1);
	}

	/**
	 * One flat square in the x-z plane at y 0, facing +y, of the given size centred in the unit
	 * cell, with texcoords 0..1.
	 */
	public void genRing(float size)
	{
		begin();
		float o = (1 - size) / 2;
		boxFace(FACES[4], new float[] { o, 0, o }, new float[] { 1 - o, 0, 1 - o });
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
							boxFace(FACES[f], lo, hi);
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

	/** A box of the given size centred in the unit cell, the given number of cells tall. */
	private void genBox(float size, int cells)
	{
		begin();
		float o = (1 - size) / 2;
		float[] lo = { o, o, o };
		float[] hi = { 1 - o, cells - o, 1 - o };
		for(int f = 0; f < 6; f++)
		{
			boxFace(FACES[f], lo, hi);
		}
		end();
	}

	/**
	 * Face f of box lo..hi: its corners bottom-left, bottom-right, top-right, top-left as seen
	 * from outside, as two triangles wound counter-clockwise.
	 */
	private void boxFace(int[] f, float[] lo, float[] hi)
	{
		float[] n = new float[3];
		n[f[0]] = f[1];
		float[] p = new float[3];
		p[f[0]] = f[1] > 0 ? hi[f[0]] : lo[f[0]];
		int first = vCount;
		for(int i = 0; i < 4; i++)
		{
			int right = i == 1 || i == 2 ? 1 : 0;
			int up = i >= 2 ? 1 : 0;
			p[f[2]] = (right == 1) == (f[3] > 0) ? hi[f[2]] : lo[f[2]];
			p[f[4]] = (up == 1) == (f[5] > 0) ? hi[f[4]] : lo[f[4]];
			vertex(p[0], p[1], p[2], n, right, 1 - up);
		}
		index(first, first + 1, first + 2);
		index(first, first + 2, first + 3);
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
