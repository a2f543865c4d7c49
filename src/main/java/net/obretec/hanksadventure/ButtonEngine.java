/*
 * Builds the game's touch controls for a given screen size, keeps them in one list, and persists
 * the customisable layout in the private SharedPreferences file "buttonData". The constructor lays
 * out every button from screen-derived defaults. If a layout was saved earlier, it then overwrites
 * the first eight buttons' positions and size modifiers from keys named by an index plus x, y or
 * s. saveData writes those same keys and the isReady flag. setDefault rebuilds every button and
 * the list from defaults without touching stored data.
 */
package net.obretec.hanksadventure;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ButtonEngine
{
	public Vector3 pointer = new Vector3(0,0,0);
	/**
	 * The analog points start at -200,-200, outside the screen.
	 */
	public Vector2 analogStart = new Vector2(-200,-200);
	public Vector2 analogEnd = new Vector2(-200,-200);
	public Vector2 analogAngle = new Vector2(0,0);
	public Vector2 analogEndShow = new Vector2(-200,-200);

	public int buttonSelected = -1;
	public int buttonSelectedTimer = -1;
	/**
	 * Holds the seven gameplay buttons first, then the editing ones. editorButton is held only in
	 * its own field and is not added to this list.
	 */
	public List <Button> buttons;

	public int mWidth = 0;
	public int mHeight = 0;
	public Button deleteButton;
	public Button dPadLeft;
	public Button dPadRight;
	public Button dPadUp;
	public Button dPadDown;
	public Button jumpButton;
	public Button specialButton;
	public Button editorButton;
	public Button grabButton;
	public Button menuButton;
	public Button camLeftButton;
	public Button camRightButton;
	public Button panButton;

	public Button upButton;
	public Button downButton;
	public Button leftButton;
	public Button rightButton;
	public Button saveButton;
	public Button minButton;
	public Button maxButton;
	public Button goalButton;
	public Button raiseButton;

	ButtonEngine(int mHeight,int mWidth, Context mContext)
	{
		this.mHeight = mHeight;
		this.mWidth = mWidth;

		// This is the same diameter a Button gets with modifier 10, used here as the spacing unit
		// for the defaults. With mWidth 1080: 1080/10 = 108, times 1.5 = 162. jumpButton therefore
		// sits at x 1080 - 202.5 = 877.5, half a size above the bottom edge.
		int buttonSize = (int)(mWidth / 10 * 1.5f);
		
		jumpButton = new Button			(new Vector2(mWidth - buttonSize * 1.25f, mHeight - (buttonSize / 2)),   10,  0,0,mWidth);
		jumpButton.text = "";
		grabButton = new Button			(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 1.25f),   10, 1, 0,mWidth);
		grabButton.text = "";
		specialButton = new Button		(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 2.25f),   10, 2, 0,mWidth);
		specialButton.text = "Special";
		menuButton = new Button			(new Vector2(mWidth - buttonSize / 2, (buttonSize / 4)),    10,  3, 0,mWidth); 
		menuButton.text = "Menu";
		menuButton.circle = false;
		editorButton = new Button		(new Vector2(buttonSize / 2, (buttonSize / 2)),    10,  4, 0,mWidth);
		editorButton.text = "edit";
		// Starts at specialButton's default spot. Modifier 20 gives half the diameter of the
		// modifier-10 buttons: 81 against 162 at mWidth 1080.
		camLeftButton = new Button		(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 2.25f),   20, 5, 0,mWidth);
		camLeftButton.text = "<";
		camRightButton = new Button		(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 2.75f),   20, 6, 0,mWidth);
		camRightButton.text = ">";
		panButton = new Button			(new Vector2(buttonSize / 2, (buttonSize / 2)),    10,  7, 0,mWidth);
		panButton.text = "";

		SharedPreferences settings;
		settings = mContext.getSharedPreferences("buttonData", Context.MODE_PRIVATE);

		// isReady is only set by saveData, so on a first run the defaults above stand. Inside, a
		// missing key falls back to -1 for a coordinate and 40 for a modifier (at mWidth 1080: 27
		// * 1.5 = 40). refreshSize must follow each modifier change, because size is not
		// recomputed otherwise.
		if (settings.getBoolean("isReady", false))
		{
			// Key prefixes 0 to 7 match the Ids these buttons were given, and saveData writes the
			// same keys.
			jumpButton.setLocation(new Vector2(settings.getFloat("0x", -1),settings.getFloat("0y", -1)));
			jumpButton.sizeModifier = settings.getInt("0s", 40);
			jumpButton.refreshSize();

			grabButton.setLocation(new Vector2(settings.getFloat("1x", -1),settings.getFloat("1y", -1)));
			grabButton.sizeModifier = settings.getInt("1s", 40);
			grabButton.refreshSize();

			specialButton.setLocation(new Vector2(settings.getFloat("2x", -1),settings.getFloat("2y", -1)));
			specialButton.sizeModifier = settings.getInt("2s", 40);
			specialButton.refreshSize();

			menuButton.setLocation(new Vector2(settings.getFloat("3x", -1),settings.getFloat("3y", -1)));
			menuButton.sizeModifier = settings.getInt("3s", 40);
			menuButton.refreshSize();

			editorButton.setLocation(new Vector2(settings.getFloat("4x", -1),settings.getFloat("4y", -1)));
			editorButton.sizeModifier = settings.getInt("4s", 40);
			editorButton.refreshSize();

			camLeftButton.setLocation(new Vector2(settings.getFloat("5x", -1),settings.getFloat("5y", -1)));
			camLeftButton.sizeModifier = settings.getInt("5s", 40);
			camLeftButton.refreshSize();

			camRightButton.setLocation(new Vector2(settings.getFloat("6x", -1),settings.getFloat("6y", -1)));
			camRightButton.sizeModifier = settings.getInt("6s", 40);
			camRightButton.refreshSize();

			panButton.setLocation(new Vector2(settings.getFloat("7x", -1),settings.getFloat("7y", -1)));
			panButton.sizeModifier = settings.getInt("7s", 40);
			panButton.refreshSize();
		}
		buttons = new ArrayList<Button>();
		buttons.add(jumpButton);
		buttons.add(grabButton);
		buttons.add(specialButton);
		buttons.add(menuButton);
		buttons.add(camLeftButton);
		buttons.add(camRightButton);
		buttons.add(panButton);


		// The editing controls use fixed pixel offsets from the screen edges instead of
		// buttonSize, and they are never loaded from or saved to preferences. dPadLeft reuses
		// panButton's Id 7, and goalButton and raiseButton share Id 18, so an Id alone does not
		// tell these buttons apart.
		dPadLeft = new Button(new Vector2(50,mHeight - 100 - 50),   20, 7, 0,mWidth);
		dPadRight = new Button(new Vector2(250,mHeight - 100 - 50),   20, 8, 0,mWidth);
		dPadUp = new Button(new Vector2(150,mHeight - 100 - 50 - 100),   20, 9, 0,mWidth);
		dPadDown = new Button(new Vector2(150,mHeight - 50),   20, 10, 0,mWidth);

		upButton = new Button(new Vector2(50,mHeight - 100 - 50 - 150),   20, 11, 0,mWidth);
		upButton.text = "U";
		downButton = new Button(new Vector2(250,mHeight - 100 - 50 - 150),   20, 12, 0,mWidth);
		downButton.text = "D";
		leftButton = new Button(new Vector2(mWidth - 64 - 64 - 32,mHeight - 64),   20, 13, 0,mWidth);
		leftButton.text = "Crates";
		rightButton = new Button(new Vector2(mWidth - 64,mHeight - 64 - 64 - 32),   20, 14, 0,mWidth);
		rightButton.text = "Ground";
		saveButton = new Button(new Vector2(160,64),   20,15, 0,mWidth);
		saveButton.text = "s";
		minButton = new Button(new Vector2(224,64),   20,16, 0,mWidth);
		minButton.text = "min";
		maxButton = new Button(new Vector2(288,64),   20,17, 0,mWidth);
		maxButton.text = "max";

		raiseButton = new Button(new Vector2(mWidth/2 + 64 + 128 + 2,64),   20, 18, 0,mWidth);
		raiseButton.text = "raise";

		goalButton = new Button(new Vector2(mWidth/2 + 64 + 2,64),   20,18, 0,mWidth);
		goalButton.text = "Gol";






		// While hidden, these buttons report an off-screen location and fail isTouched until
		// visible is set to true. specialButton is hidden as well, though its loaded place is
		// kept.
		dPadLeft.visible = false;
		dPadRight.visible = false;
		dPadUp.visible = false;
		dPadDown.visible = false;
		upButton.visible = false;
		downButton.visible = false;
		leftButton.visible = false;
		rightButton.visible = false;
		saveButton.visible = false;
		minButton.visible = false;
		maxButton.visible = false;
		goalButton.visible = false;
		raiseButton.visible = false;
		specialButton.visible = false;


		// maxButton is added before minButton, the reverse of their Id order.
		buttons.add(dPadLeft);
		buttons.add(dPadRight);
		buttons.add(dPadUp);
		buttons.add(dPadDown);
		buttons.add(upButton);
		buttons.add(downButton);
		buttons.add(leftButton);
		buttons.add(rightButton);
		buttons.add(saveButton);
		buttons.add(maxButton);
		buttons.add(minButton);
		buttons.add(goalButton);
		buttons.add(raiseButton);


	}
	/**
	 * Replaces every button field and the list with fresh objects, so any layout loaded from
	 * preferences is dropped. Code that still holds the old list or old Button references keeps
	 * the old objects. Stored data stays as it was until saveData runs.
	 */
	public void setDefault()
	{
				int buttonSize = (int)(mWidth / 10 * 1.5f);
		
		jumpButton = new Button			(new Vector2(mWidth - buttonSize * 1.25f, mHeight - (buttonSize / 2)),   10,  0,0,mWidth);
		jumpButton.text = "";
		grabButton = new Button			(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 1.25f),   10, 1, 0,mWidth);
		grabButton.text = "";
		specialButton = new Button		(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 2.25f),   10, 2, 0,mWidth);
		specialButton.text = "Special";
		menuButton = new Button			(new Vector2(mWidth - buttonSize / 2, (buttonSize / 4)),    10,  3, 0,mWidth); 
		menuButton.text = "Menu";
		menuButton.circle = false;
		editorButton = new Button		(new Vector2(buttonSize / 2, (buttonSize / 2)),    10,  4, 0,mWidth);
		editorButton.text = "edit";
		camLeftButton = new Button		(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 2.25f),   20, 5, 0,mWidth);
		camLeftButton.text = "<";
		camRightButton = new Button		(new Vector2(mWidth - buttonSize / 2, mHeight - buttonSize * 2.75f),   20, 6, 0,mWidth);
		camRightButton.text = ">";
		panButton = new Button			(new Vector2(buttonSize / 2, (buttonSize / 2)),    10,  7, 0,mWidth);
		panButton.text = "";

		// A new list is built, so the old list is not cleared and is not reused.
		buttons = new ArrayList<Button>();
		buttons.add(jumpButton);
		buttons.add(grabButton);
		buttons.add(specialButton);
		buttons.add(menuButton);
		buttons.add(camLeftButton);
		buttons.add(camRightButton);
		buttons.add(panButton);


		dPadLeft = new Button(new Vector2(50,mHeight - 100 - 50),   20, 7, 0,mWidth);
		dPadRight = new Button(new Vector2(250,mHeight - 100 - 50),   20, 8, 0,mWidth);
		dPadUp = new Button(new Vector2(150,mHeight - 100 - 50 - 100),   20, 9, 0,mWidth);
		dPadDown = new Button(new Vector2(150,mHeight - 50),   20, 10, 0,mWidth);

		upButton = new Button(new Vector2(50,mHeight - 100 - 50 - 150),   20, 11, 0,mWidth);
		upButton.text = "U";
		downButton = new Button(new Vector2(250,mHeight - 100 - 50 - 150),   20, 12, 0,mWidth);
		downButton.text = "D";
		leftButton = new Button(new Vector2(mWidth - 64 - 64 - 32,mHeight - 64),   20, 13, 0,mWidth);
		leftButton.text = "Crates";
		rightButton = new Button(new Vector2(mWidth - 64,mHeight - 64 - 64 - 32),   20, 14, 0,mWidth);
		rightButton.text = "Ground";
		saveButton = new Button(new Vector2(160,64),   20,15, 0,mWidth);
		saveButton.text = "s";
		minButton = new Button(new Vector2(224,64),   20,16, 0,mWidth);
		minButton.text = "min";
		maxButton = new Button(new Vector2(288,64),   20,17, 0,mWidth);
		maxButton.text = "max";

		raiseButton = new Button(new Vector2(mWidth/2 + 64 + 128 + 2,64),   20, 18, 0,mWidth);
		raiseButton.text = "raise";

		goalButton = new Button(new Vector2(mWidth/2 + 64 + 2,64),   20,18, 0,mWidth);
		goalButton.text = "Gol";






		dPadLeft.visible = false;
		dPadRight.visible = false;
		dPadUp.visible = false;
		dPadDown.visible = false;
		upButton.visible = false;
		downButton.visible = false;
		leftButton.visible = false;
		rightButton.visible = false;
		saveButton.visible = false;
		minButton.visible = false;
		maxButton.visible = false;
		goalButton.visible = false;
		raiseButton.visible = false;
		// Only setDefault hides editorButton; after the constructor it stays visible.
		editorButton.visible = false;
		specialButton.visible = false;


		buttons.add(dPadLeft);
		buttons.add(dPadRight);
		buttons.add(dPadUp);
		buttons.add(dPadDown);
		buttons.add(upButton);
		buttons.add(downButton);
		buttons.add(leftButton);
		buttons.add(rightButton);
		buttons.add(saveButton);
		buttons.add(maxButton);
		buttons.add(minButton);
		buttons.add(goalButton);
		buttons.add(raiseButton);
	}

	/**
	 * Positions come from getLocation, except for the special and editor buttons, which may be
	 * hidden at save time: they store their own place, not the off-screen point.
	 */
	public void saveData(Context mContext)
	{
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = mContext.getSharedPreferences("buttonData", Context.MODE_PRIVATE);
		editor = settings.edit();

		// getLocation returns -9999 for a hidden button. A hidden jump, grab, menu, camera or pan
		// button is therefore stored at that point and is loaded off-screen on the next start.
		editor.putFloat("0x", jumpButton.getLocation().x);
		editor.putFloat("0y", jumpButton.getLocation().y);
		editor.putInt("0s", jumpButton.sizeModifier);

		editor.putFloat("1x", grabButton.getLocation().x);
		editor.putFloat("1y", grabButton.getLocation().y);
		editor.putInt("1s", grabButton.sizeModifier);

		editor.putFloat("2x", specialButton.location.x);
		editor.putFloat("2y", specialButton.location.y);
		editor.putInt("2s", specialButton.sizeModifier);

		editor.putFloat("3x", menuButton.getLocation().x);
		editor.putFloat("3y", menuButton.getLocation().y);
		editor.putInt("3s", menuButton.sizeModifier);

		editor.putFloat("4x", editorButton.location.x);
		editor.putFloat("4y", editorButton.location.y);
		editor.putInt("4s", editorButton.sizeModifier);

		editor.putFloat("5x", camLeftButton.getLocation().x);
		editor.putFloat("5y", camLeftButton.getLocation().y);
		editor.putInt("5s", camLeftButton.sizeModifier);

		editor.putFloat("6x", camRightButton.getLocation().x);
		editor.putFloat("6y", camRightButton.getLocation().y);
		editor.putInt("6s", camRightButton.sizeModifier);

		editor.putFloat("7x", panButton.getLocation().x);
		editor.putFloat("7y", panButton.getLocation().y);
		editor.putInt("7s", panButton.sizeModifier);

		// isReady is written in the same edit as the positions, so the constructor never finds the
		// flag set without the position keys.
		editor.putBoolean("isReady", true);

		// commit writes the edit to storage before returning.
		editor.commit();
	}
	
	

}
