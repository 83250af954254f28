package dorlerel.ufohippa.client;

import dorlerel.ufohippa.game.PlayerInputAction;

public interface InputListener {
	
	/** Set given input action state. Pressed is true when key is pressed. Released (false) when released. These events must be sent even when state does not change. */
	void setInputActionState(PlayerInputAction action, boolean pressed);
	
	/** Continue button is pressed */
	void continuePressed();
}
