package dorlerel.ufohippa.server;

import java.net.InetAddress;

/**
 * The server's key for one client connection: the remote address and port, and a number unique
 * to the connection, so a client reconnecting from the same address and port gets a new key.
 */
public class ClientId implements ControllerId {
    private final InetAddress address;
    private final int port;
    private final int id;

    public ClientId(final InetAddress address, final int port, final int id) {
        this.address = address;
        this.port = port;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        final ClientId that = (ClientId) o;

        // All three parts must match. The connection number alone tells two connections from the
        // same address and port apart.
        return id == that.id && port == that.port && address.equals(that.address);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. The address must not be null, or both methods
        // throw.
        int result = address.hashCode();
        result = 31 * result + port;
        result = 31 * result + id;
        return result;
    }

    /** For example "3 (127.0.0.1:50312)". */
    @Override
    public String toString() {
        // getHostAddress gives the numeric form, with no name lookup.
        return id + " (" + address.getHostAddress() + ":" + port + ")";
    }
}
