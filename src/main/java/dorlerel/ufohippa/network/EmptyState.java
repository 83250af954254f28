package dorlerel.ufohippa.network;

/** A State that does not accept any commands. */
public class EmptyState extends CommandState {

	/**
	 * With no handlers, every readCommand call throws.
	 */
	public EmptyState(String stateName) {
		super(stateName);
	}
}
