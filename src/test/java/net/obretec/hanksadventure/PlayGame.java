package net.obretec.hanksadventure;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the game with GameHost playing the host's part and prints once a second what
 * the screen shows. Not picked up by the plain test run:
 * mvn -q test -Dtest=PlayGame [-Dseconds=6] [-Dtouches="640,375 256,296 300,400>400,400"]
 * Each touch takes a second, in screen pixels of 1280 x 752: "x,y" is a tap, "x,y>x2,y2" a press
 * dragged to x2,y2 (and on through any further ">x,y") and held, and "x,y>x2,y2+x3,y3" the same with a second finger tapping x3,y3
 * a fifth of a second into the hold; a word without a comma, such as "wait", waits a second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class PlayGame {

	@Test
	public void play() throws Exception {
		GameHost host = new GameHost();
		// With no touches, split gives one empty string, which has no comma and so just waits.
		String[] touches = System.getProperty("touches", "").trim().split("\\s+");
		// At least one second more than there are touches, so the state after the last touch is
		// printed.
		int seconds = Math.max(Integer.getInteger("seconds", 4), touches.length + 1);
		System.out.println(screen(host.render));
		for (int second = 0; second < seconds; second++) {
			String touch = second < touches.length ? touches[second] : "";
			if (!touch.contains(",")) {
				Thread.sleep(1000);
			} else {
				String[] fingers = touch.split("\\+");
				String[] ends = fingers[0].split(">");
				float[] at = point(ends[0]);
				host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
				for (int i = 1; i < ends.length; i++) {
					at = point(ends[i]);
					host.touch(MotionEvent.ACTION_MOVE, at[0], at[1]);
				}
				float x2 = at[0], y2 = at[1];
				if (fingers.length > 1) {
					float[] tap = point(fingers[1]);
					// Hold 200 ms, tap, hold 700 ms, then 100 ms after lifting below: one second
					// in all.
					Thread.sleep(200);
					host.secondFingerTap(x2, y2, tap[0], tap[1]);
					Thread.sleep(700);
				} else {
					// A drag is held 900 ms, plus 100 ms after lifting, one second; a tap lifts at
					// once and then waits the full second.
					Thread.sleep(ends.length > 1 ? 900 : 0);
				}
				host.touch(MotionEvent.ACTION_UP, x2, y2);
				Thread.sleep(ends.length > 1 ? 100 : 1000);
			}
			System.out.println(screen(host.render));
		}
		host.stop();
	}

	private static float[] point(String text) {
		String[] xy = text.split(",");
		// A point without a number on each side of the comma throws and ends the run.
		return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
	}

	static String screen(SimpleVertexShaderRenderer render) {
		if (render.gameMode == 0)
			return "game mode 0 (main menu), menu page " + render.menu.currentPage + ", level select page " + render.menu.slidingPage
					+ ", levels finished " + render.menu.levelCount + (render.menu.muted ? ", muted" : "");
		// Mode 1 shows a level, any other mode the tutorial.
		Level level = render.gameMode == 1 ? render.level : render.tutorial;
		Vector3 p = level.player.position;
		return "game mode " + render.gameMode + (render.gameMode == 1 ? ", level " + level.levelNumber : " (tutorial)")
				+ String.format(", player at %.2f %.2f %.2f", p.x, p.y, p.z) + ", view " + level.changeAngle
				+ (level.player.blockHeld != null ? ", holding a block" : "") + (level.player.panning ? ", panning" : "")
				+ (level.player.blowing ? ", lifted by air" : "")
				+ (level.menu ? ", in-level menu page " + level.currentPage : "");
	}
}
