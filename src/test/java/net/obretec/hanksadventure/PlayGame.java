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
 * dragged to x2,y2 and held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class PlayGame {

	@Test
	public void play() throws Exception {
		GameHost host = new GameHost();
		String[] touches = System.getProperty("touches", "").trim().split("\\s+");
		int seconds = Math.max(Integer.getInteger("seconds", 4), touches.length + 1);
		System.out.println(screen(host.render));
		for (int second = 0; second < seconds; second++) {
			String touch = second < touches.length ? touches[second] : "";
			if (touch.isEmpty()) {
				Thread.sleep(1000);
			} else {
				String[] ends = touch.split(">");
				String[] from = ends[0].split(","), to = ends[ends.length - 1].split(",");
				float x = Float.parseFloat(from[0]), y = Float.parseFloat(from[1]);
				float x2 = Float.parseFloat(to[0]), y2 = Float.parseFloat(to[1]);
				host.touch(MotionEvent.ACTION_DOWN, x, y);
				host.touch(MotionEvent.ACTION_MOVE, x2, y2);
				Thread.sleep(ends.length > 1 ? 900 : 0);
				host.touch(MotionEvent.ACTION_UP, x2, y2);
				Thread.sleep(ends.length > 1 ? 100 : 1000);
			}
			System.out.println(screen(host.render));
		}
		host.stop();
	}

	static String screen(SimpleVertexShaderRenderer render) {
		if (render.gameMode == 0)
			return "game mode 0 (main menu), menu page " + render.menu.currentPage + ", level select page " + render.menu.slidingPage
					+ ", levels finished " + render.menu.levelCount + (render.menu.muted ? ", muted" : "");
		Level level = render.gameMode == 1 ? render.level : render.tutorial;
		Vector3 p = level.player.position;
		return "game mode " + render.gameMode + (render.gameMode == 1 ? ", level " + level.levelNumber : " (tutorial)")
				+ String.format(", player at %.2f %.2f %.2f", p.x, p.y, p.z) + ", view " + level.changeAngle
				+ (level.player.blockHeld != null ? ", holding a block" : "")
				+ (level.menu ? ", in-level menu page " + level.currentPage : "");
	}
}
