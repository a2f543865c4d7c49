package net.obretec.hanksadventure;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tutorial level. Reaching its goal saves "tutorialFinished" and fades back to the main menu,
 * as the menu button does, without holding up the game loop.
 */
public class Tutorial extends Level {

	private boolean leaving = false;

	public Tutorial(Context context, SimpleVertexShaderRenderer renderer) {
		super(context, renderer, 0, "levels/tutorial.txt");
	}

	public void Update(SimpleVertexShaderRenderer renderer, Context context) {
		update(context, renderer.mSoundManager);
		// Waits until the fade has reached full black (mode 1 with blackOut at 1 or more) before
		// switching to the menu, so the switch is hidden. Clearing leaving first makes this run
		// once per finish.
		if (leaving && renderer.blackOutMode == 1 && renderer.blackOut >= 1f) {
			leaving = false;
			renderer.menu.updateLevels(context);
			renderer.gameMode = 0;
			renderer.blackOutMode = 2;
		}
	}

	@Override
	protected void finish(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
		editor.putBoolean("tutorialFinished", true);
		// commit writes before returning, so the flag is saved by the time the fade starts.
		editor.commit();
		leaving = true;
		// Starting the fade is all finish does; Update does the switch on a later frame, so the
		// game loop is not held up.
		renderer.blackOutMode = 1;
	}
}
