/*
 * Protocol error wrapper; only the message-only constructor marks it as a bug, while wrapping
 * another Throwable leaves bug false.
 */
package dorlerel.ufohippa.network;

public class NetworkProtocolException extends Exception {
	private final boolean bug;
	
	public NetworkProtocolException(Throwable e) {
		super(e);
		bug = false;
	}

	public NetworkProtocolException(String message, Throwable e) {
		super(message, e);
		bug = false;
	}


	public NetworkProtocolException(String string) {
		super(string);
		bug = true;
	}


	public boolean isBug() {
		return bug;
	}
}
