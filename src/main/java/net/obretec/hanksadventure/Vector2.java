package net.obretec.hanksadventure;

/**
 * A small 2D vector with public fields. set, sub, nor and mul change this vector and return it,
 * so calls can be chained; cpy makes a new one.
 */
public class Vector2
{
	public float x;
	public float y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v)
	{
		this.x = v.x;
		this.y = v.y;
		return this;
	}

	/**
	 * Take a copy before sub, nor or mul when the original value is still needed, since those
	 * change this vector.
	 */
	public Vector2 cpy()
	{
		return new Vector2(x, y);
	}

	/**
	 * Subtracts v from this vector and returns this vector (not a copy).
	 */
	public Vector2 sub(Vector2 v)
	{
		x -= v.x;
		y -= v.y;
		return this;
	}

	/**
	 * Scales this vector to length 1. A zero vector is left as it is.
	 */
	public Vector2 nor()
	{
		// A zero vector would give 0 / 0, which is NaN, so it is left unscaled.
		float l = len();
		if(l != 0)
		{
			x /= l;
			y /= l;
		}
		return this;
	}

	public float len()
	{
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * Neither vector is changed.
	 */
	public float dst(Vector2 v)
	{
		float dx = v.x - x;
		float dy = v.y - y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	public Vector2 mul(float s)
	{
		x *= s;
		y *= s;
		return this;
	}
}
