/*
 * Two-way table between key codes and input actions, filled by reset with the default layout:
 * movement and action keys for three players, plus continue, full-screen toggle and menu keys. The
 * frame's key listener looks actions up by key code, while getKey and getAllKeys read the same
 * table.
 */
package dorlerel.ufohippa.client;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import dorlerel.ufohippa.game.GeneralInputAction;
import dorlerel.ufohippa.game.InputAction;
import dorlerel.ufohippa.game.PlayerInputAction;

public class InputConfig {
	
	/**
	 * Key code to action, kept in step with actionKeys by setKey.
	 */
	private final Map<Integer, InputAction> keyActions = new HashMap<Integer, InputAction>(); 
	private final Map<InputAction, Integer> actionKeys = new HashMap<InputAction, Integer>(); 

	public InputConfig() {
		reset();
	}
	
	public void reset() {
		keyActions.clear();
		actionKeys.clear();
		setKey(PlayerInputAction.PLAYER_1_LEFT, KeyEvent.VK_LEFT);
	    setKey(PlayerInputAction.PLAYER_1_RIGHT, KeyEvent.VK_RIGHT);
	    setKey(PlayerInputAction.PLAYER_1_UP, KeyEvent.VK_UP);
	    setKey(PlayerInputAction.PLAYER_1_DOWN, KeyEvent.VK_DOWN);
	    setKey(PlayerInputAction.PLAYER_1_ACTION, KeyEvent.VK_CONTROL);
	
	    setKey(PlayerInputAction.PLAYER_2_LEFT, KeyEvent.VK_A);
	    setKey(PlayerInputAction.PLAYER_2_RIGHT, KeyEvent.VK_D);
	    setKey(PlayerInputAction.PLAYER_2_UP, KeyEvent.VK_W);
	    setKey(PlayerInputAction.PLAYER_2_DOWN, KeyEvent.VK_S);
	    setKey(PlayerInputAction.PLAYER_2_ACTION, KeyEvent.VK_TAB);
	    
	    setKey(PlayerInputAction.PLAYER_3_LEFT, KeyEvent.VK_J);
	    setKey(PlayerInputAction.PLAYER_3_RIGHT, KeyEvent.VK_L);
	    setKey(PlayerInputAction.PLAYER_3_UP, KeyEvent.VK_I);
	    setKey(PlayerInputAction.PLAYER_3_DOWN, KeyEvent.VK_K);
	    setKey(PlayerInputAction.PLAYER_3_ACTION, KeyEvent.VK_Y);
		
		setKey(GeneralInputAction.CONTINUE, KeyEvent.VK_ENTER);
		setKey(GeneralInputAction.CONTINUE_ALT, KeyEvent.VK_SPACE);
		setKey(GeneralInputAction.TOGGLE_FULL_SCREEN, KeyEvent.VK_F);
		setKey(GeneralInputAction.MENU, KeyEvent.VK_ESCAPE);
	}
	
	/**
	 * Rebinding a key already in use replaces its action in keyActions, while the replaced action
	 * still maps to that key in actionKeys.
	 */
	public void setKey(InputAction action, int key) {
		keyActions.put(key, action);
		actionKeys.put(action, key);
	}
	
	public InputAction getAction(int key) {
		return keyActions.get(key);
	}
	
	/**
	 * The action must have a key: a missing mapping unboxes null and throws NullPointerException.
	 */
	public int getKey(InputAction action) {
		return actionKeys.get(action);
	}
	
	public Iterable<Integer> getAllKeys() {
		return keyActions.keySet();
	}
}
