// A small stand-in written for this project for the helper package the game imports
// (com.openglesbook.common). It holds only the members the game calls.
package com.openglesbook.common;

/**
 * One 4x4 matrix, stored column-major as android.opengl.Matrix and glUniformMatrix4fv expect
 * (element at row r, column c is m[c * 4 + r]). Every operation multiplies onto the current
 * matrix on the right (M = M * T), so the last call made is the first applied to a vertex.
 * The math is plain Java so it behaves the same on a device and in tests.
 */
public class ESTransform
{
	private final float[] m = new float[16];
	private final float[] tmp = new float[16];
	private final float[] res = new float[16];

	public ESTransform()
	{
		matrixLoadIdentity();
	}

	public void matrixLoadIdentity()
	{
		for(int i = 0; i < 16; i++)
		{
			m[i] = 0;
		}
		m[0] = 1;
		m[5] = 1;
		m[10] = 1;
		m[15] = 1;
	}

	public void translate(float x, float y, float z)
	{
		for(int r = 0; r < 4; r++)
		{
			m[12 + r] += m[r] * x + m[4 + r] * y + m[8 + r] * z;
		}
	}

	public void scale(float sx, float sy, float sz)
	{
		for(int r = 0; r < 4; r++)
		{
			m[r] *= sx;
			m[4 + r] *= sy;
			m[8 + r] *= sz;
		}
	}

	/**
	 * Rotates by angleDegrees about the axis (x, y, z), counter-clockwise when looking down the
	 * axis toward the origin. The axis is normalised; a zero axis does nothing.
	 */
	public void rotate(float angleDegrees, float x, float y, float z)
	{
		float len = (float)Math.sqrt(x * x + y * y + z * z);
		if(len == 0)
		{
			return;
		}
		x /= len;
		y /= len;
		z /= len;
		double rad = Math.toRadians(angleDegrees);
		float c = (float)Math.cos(rad);
		float s = (float)Math.sin(rad);
		float t = 1 - c;

		// column 0
		tmp[0] = t * x * x + c;
		tmp[1] = t * x * y + s * z;
		tmp[2] = t * x * z - s * y;
		tmp[3] = 0;
		// column 1
		tmp[4] = t * x * y - s * z;
		tmp[5] = t * y * y + c;
		tmp[6] = t * y * z + s * x;
		tmp[7] = 0;
		// column 2
		tmp[8] = t * x * z + s * y;
		tmp[9] = t * y * z - s * x;
		tmp[10] = t * z * z + c;
		tmp[11] = 0;
		// column 3
		tmp[12] = 0;
		tmp[13] = 0;
		tmp[14] = 0;
		tmp[15] = 1;
		multiplyRight(tmp);
	}

	/**
	 * The glOrtho matrix. A degenerate box (left == right and so on) leaves the matrix as it is.
	 */
	public void ortho(float left, float right, float bottom, float top, float near, float far)
	{
		float dx = right - left;
		float dy = top - bottom;
		float dz = far - near;
		if(dx == 0 || dy == 0 || dz == 0)
		{
			return;
		}
		for(int i = 0; i < 16; i++)
		{
			tmp[i] = 0;
		}
		tmp[0] = 2 / dx;
		tmp[5] = 2 / dy;
		tmp[10] = -2 / dz;
		tmp[12] = -(right + left) / dx;
		tmp[13] = -(top + bottom) / dy;
		tmp[14] = -(far + near) / dz;
		tmp[15] = 1;
		multiplyRight(tmp);
	}

	/**
	 * The matrix itself (not a copy), column-major, ready for glUniformMatrix4fv.
	 */
	public float[] get()
	{
		return m;
	}

	// m = m * t
	private void multiplyRight(float[] t)
	{
		for(int c = 0; c < 4; c++)
		{
			for(int r = 0; r < 4; r++)
			{
				float sum = 0;
				for(int k = 0; k < 4; k++)
				{
					sum += m[k * 4 + r] * t[c * 4 + k];
				}
				res[c * 4 + r] = sum;
			}
		}
		System.arraycopy(res, 0, m, 0, 16);
	}
}
