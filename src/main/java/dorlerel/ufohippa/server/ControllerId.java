package dorlerel.ufohippa.server;

/** An identifier for a specific controller.
 * 
 * The server shouldn't interpret the actual objects it is given. */
public interface ControllerId {
	
}
