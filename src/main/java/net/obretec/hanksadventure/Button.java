/*
 * Models one on-screen control: a centre point, a diameter derived from screen width and a size
 * step, and a hit test that treats the control as a circle or as a box sized to its text. A hidden
 * button is never hit.
 */
package net.obretec.hanksadventure;

public class Button
{
	public Button(Vector2 location, int sizeModifier, int id, int group,int mWidth)
	{
		Id = id;
		this.mWidth = mWidth;
		setLocation(location);
		this.sizeModifier = sizeModifier;
		// Integer division runs first: mWidth 1080 with modifier 10 gives 108, times 1.5 is 162. A
		// modifier of 0 throws ArithmeticException.
		size = (int)(mWidth / this.sizeModifier * 1.5f);
		this.group = group;
	}
	public int Id = -1;
	private int group = -1;
	public boolean visible = true;
	private boolean active = true;
	Vector2 location = new Vector2();
	private int size = 150;
	public int sizeModifier = 3;
	public int mWidth = 1;
	public boolean circle = true;
	public String text = "";
	
	public int getSize()
	{
		return size;
	}
	public void setSize(int size)
	{
		this.size = size;
	}
	/**
	 * Cycles 20 to 5 to 10 to 20, where a smaller modifier means a larger button. Any other value,
	 * such as the loaded default 40, moves to 10.
	 */
	public void increaseSize()
	{
		if (sizeModifier == 20)
		{
			sizeModifier = 5;
		}
		else
		if(sizeModifier == 5)
		{
			sizeModifier = 10;
		}
		else
		if(sizeModifier == 10)
		{
			sizeModifier = 20;
		}
		else
		{
			sizeModifier = 10;
		}
		size = (int)(mWidth / sizeModifier * 1.5f);
	}
	public void refreshSize()
	{
		size = (int)(mWidth / sizeModifier * 1.5f);
	}

	public Vector2 getLocation()
	{
		// A hidden button reports a far off-screen point, so anything drawn from this value sits
		// out of view.
		if(visible)
		{
			return location;
		}
		else
		{
			return new Vector2(-9999,-9999);
		}
	}
	
	public boolean isTouched(Vector2 pointer)
	{
		boolean isTouched = true;
		if(visible)
		{
			if(circle)
			{
				if(!(pointer.dst(location) < (size / 2)))
				{
					isTouched = false;
				}
			}
			else
			{
				// The box is text.length() quarter-sizes wide and one quarter-size tall, centred
				// on location. With empty text it has no width and is never hit.
				if	(
					!(pointer.x > (location.x - (((text.length() * (size / 4)))  / 2)))
					|| !(pointer.x < (location.x + (((text.length() * (size / 4)))  / 2)))
						||   !(pointer.y > (location.y - ((size / 4) / 2)))
					|| !(pointer.y < (location.y + ((size / 4) / 2)))
					)
				{
					isTouched = false;
				}
			}
		}
		else
		{
			isTouched = false;
		}
		return isTouched;
	}

	public void setLocation(Vector2 location)
	{
		this.location = location.cpy();
	}
	
}
