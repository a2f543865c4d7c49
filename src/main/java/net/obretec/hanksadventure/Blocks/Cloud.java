package net.obretec.hanksadventure.Blocks;

import net.obretec.hanksadventure.BlockEngine;
import net.obretec.hanksadventure.Level;
import net.obretec.hanksadventure.Player;
import net.obretec.hanksadventure.Vector3;

/**
 * Cloud, type 10: a crate with noGrav, drawn from cell (0,2). noGrav keeps it from falling: while
 * not held, Block.update snaps it and writes it into the collision map every tick, so a cloud set
 * down stays in the air and can be stood on.
 */
public class Cloud extends Crate
{
	public Cloud(Vector3 p, BlockEngine b)
	{
		super(p,b);
		type=10;
		noGrav=true;
		textureColumn=0;
		textureRow=2;
	}

	@Override
	public void putDownPosition(Level level, Player player)
	{
		super.putDownPosition(level,player);
		// Block.putDownPosition drops the ghost to the ground, but a cloud stays where putDown
		// places it, one cell above the direction cell.
		if(groundPosition.x!=-999)
		{
			// The cast truncates, so a direction.y of 2.0 sets y to 3. A -999 x is left alone so
			// drawGhost still skips the ghost.
			groundPosition.y=(int)player.direction.y+1;
		}
	}
}
