/*
 * A State that holds a current sub-state and forwards each read to it. When the sub-state returns
 * a new state, the manager switches to it and returns the value getFinalStates holds for it,
 * letting a nested manager tell its own parent when to move on. setState must run before the first
 * read.
 */
package dorlerel.ufohippa.network;

import java.io.DataInputStream;
import java.util.Map;
import java.util.Set;

import dorlerel.ufohippa.general.Logger;

public abstract class StateManager extends State {
	
	private State currentState;
	
	public StateManager(String stateName) {
		super(stateName);
	}

	public void setState(State newState) {
		// Only checked when assertions are enabled.
		assert getAvailableStates().contains(newState);

		if (this.currentState != null)
			this.currentState.setActive(false);
		this.currentState = newState;

		Logger.detail("Changing state to \""+newState+"\"");
		newState.setActive(true);
	}

	@Override
	public State readCommand(final DataInputStream dis) throws NetworkProtocolException {
		State newState = currentState.readCommand(dis);
		if (newState != null) {
			setState(newState);
			return getFinalStates().get(newState);
		} else
			return null;
	}
	

	@Override
	public void connected(CommandSender commandSender) throws NetworkProtocolException {
		super.connected(commandSender);
		for (State state : getAvailableStates())
			state.connected(commandSender);
	}

	protected abstract Set<State> getAvailableStates();
	protected abstract Map<State, State> getFinalStates();
}
