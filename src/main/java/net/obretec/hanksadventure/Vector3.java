package net.obretec.hanksadventure;

/**
 * A small 3D vector with public fields. ZERO is shared: read it, never change it.
 */
public class Vector3
{
	/**
	 * One shared instance with public fields: a write to it changes ZERO for every user.
	 */
	public static final Vector3 ZERO = new Vector3(0, 0, 0);

	public float x;
	public float y;
	public float z;

	public Vector3()
	{
	}

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3 set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
}
