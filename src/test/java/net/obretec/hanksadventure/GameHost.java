package net.obretec.hanksadventure;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the game under Robolectric: starts SuperBlock, gives the media
 * provider, runs the GL thread (surface created and sized, then a frame about every 16 ms) and
 * delivers touches and keys. Run it with the qualifiers w1280dp-h752dp-land-mdpi.
 */
class GameHost {

	/**
	 * Same size as the qualifiers; at mdpi one dp is one pixel, so touches are in screen pixels.
	 */
	static final int WIDTH = 1280, HEIGHT = 752;

	final ActivityController<SuperBlock> controller;
	final SuperBlock game;
	final SimpleVertexShaderRenderer render;
	private final GlThread gl;

	GameHost() {
		// Robolectric's MediaPlayer shadow needs media info for each data source; this gives an
		// empty one for any source so sounds can load.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(SuperBlock.class).setup();
		game = controller.get();
		render = game.myRender;
		gl = new GlThread();
		gl.start();
		// A menu and a few drawn frames show the renderer has set up.
		waitFor(() -> render.menu != null && gl.frames > 2);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.onTouch(null, event);
		// The event goes back to the pool here and must not be used again.
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Presses at (x, y), drags to (x2, y2) and holds until done, then lets go. */
	void drag(float x, float y, float x2, float y2, BooleanSupplier done) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		waitFor(done);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** While a first finger is held at (x, y), a second finger taps (x2, y2). */
	void secondFingerTap(float x, float y, float x2, float y2) {
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		fingers[1].id = 1;
		at[0].x = x;
		at[0].y = y;
		at[1].x = x2;
		at[1].y = y2;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP}) {
			// The pointer index in the action bits is 1, the second finger; two pointers are
			// passed so both positions are known.
			MotionEvent event = MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
			game.onTouch(null, event);
			event.recycle();
		}
	}

	/** Sends action for the finger at index among fingers with these ids, all in the screen's middle. */
	void fingers(int action, int index, int... ids) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = ids[i];
			at[i] = new MotionEvent.PointerCoords();
			// Integer division: the middle is (640, 376).
			at[i].x = WIDTH / 2;
			at[i].y = HEIGHT / 2;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
		game.onTouch(null, event);
		event.recycle();
	}

	boolean back() {
		return game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Waits until no fade and no menu page transition is running, so touches are taken. */
	void settle() {
		// Touches are taken only with no fade running (blackOutMode -1) and no page transition in
		// the menu or level that is showing.
		waitFor(() -> render.blackOutMode == -1 && (render.gameMode != 0 || render.menu.menuTransition == -1)
				&& (render.gameMode != 1 || render.level.menuTransition == -1));
		// A few more frames, so the state reached has been drawn.
		frames(3);
	}

	void frames(int count) {
		// Counted from the frames drawn so far, so the wait is relative to now.
		long target = gl.frames + count;
		waitFor(() -> gl.frames >= target);
	}

	void waitFor(BooleanSupplier condition) {
		// Polls every 5 ms and fails after 15 seconds, so a stuck condition ends the test instead
		// of hanging it.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Ends the GL thread and the game's own loop. */
	void stop() throws Exception {
		gl.running = false;
		gl.join();
		// gameLoop is a public field but its running flag is private, hence the reflection.
		Thread loop = (Thread)SuperBlock.class.getField("gameLoop").get(game);
		Field running = loop.getClass().getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(loop, false);
		// Joining lets the next test start with no loop left from this one.
		loop.join();
	}

	private class GlThread extends Thread {
		volatile boolean running = true;
		volatile long frames = 0;

		@Override
		public void run() {
			// The renderer is given null where GL objects would be passed.
			render.onSurfaceCreated(null, null);
			render.onSurfaceChanged(null, WIDTH, HEIGHT);
			while (running) {
				render.onDrawFrame(null);
				// Only this thread writes frames; other threads just read it.
				frames++;
				try {
					// About 60 frames a second.
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
