package dorlerel.ufohippa.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dorlerel.ufohippa.game.ai.AIController;
import dorlerel.ufohippa.game.util.ColorRGB;

/** The server's rules for the players' names and colours. */
public class ServerDataTest {

    /**
     * Holds the names of the latest playerSettingsChanged call only; each call replaces the list.
     */
    private final List<String> reported = new ArrayList<>();
    private final ServerData data = new ServerData(new ServerCommander() {
        @Override
        public void playerSettingsChanged(ServerData.PlayerInfo[] playerInfos) {
            reported.clear();
            for (ServerData.PlayerInfo info : playerInfos) {
                reported.add(info.getName());
            }
        }
    });
    /**
     * Two empty anonymous classes give two distinct client ids.
     */
    private final ControllerId a = new ControllerId() {};
    private final ControllerId b = new ControllerId() {};

    /** Validates as the server does on a client's settings, then stores them. */
    private boolean register(ControllerId id, String[] names, ColorRGB[] colors) {
        // Validation runs first and changes the arrays in place, so the stored settings are the
        // adjusted ones.
        boolean changed = data.ensureValidPlayerSettings(id, names, colors);
        data.setPlayerSettings(id, names, colors);
        return changed;
    }

    @Test(timeout = 5000)
    public void clashingNamesGetNumberSuffixes() {
        // A computer player already holds "Computer", so a client's "Computer" has to be renamed.
        data.setAIPlayersSettings(new String[] { "Computer" }, new ColorRGB[] { ColorRGB.WHITE }, new AIController[1]);

        String[] first = { "Bob", "Bob" };
        assertTrue(register(a, first, new ColorRGB[] { ColorRGB.RED, ColorRGB.BLUE }));
        // A clash within one client's own list is renamed too: the second "Bob" becomes "Bob 2".
        assertArrayEquals(new String[] { "Bob", "Bob 2" }, first);

        // Other clients' and the computer players' names are taken.
        String[] second = { "Bob", "Bob 2", "Computer" };
        assertTrue(register(b, second, new ColorRGB[] { ColorRGB.GREEN, ColorRGB.CYAN, ColorRGB.PINK }));
        // Suffixes start at 2 and count up past taken names: "Bob" skips the other client's "Bob
        // 2" to become "Bob 3", and "Bob 2" gets a suffix of its own.
        assertArrayEquals(new String[] { "Bob 3", "Bob 2 2", "Computer 2" }, second);
        // The test expects every client's and computer player's names in one list, in sorted
        // order.
        assertEquals(List.of("Bob", "Bob 2", "Bob 2 2", "Bob 3", "Computer", "Computer 2"), reported);

        // A client's own names are not held against it.
        String[] again = { "Bob", "Bob 2" };
        // False means nothing had to be changed.
        assertFalse(register(a, again, new ColorRGB[] { ColorRGB.RED, ColorRGB.BLUE }));
        assertArrayEquals(new String[] { "Bob", "Bob 2" }, again);

        // A client that leaves frees its names.
        data.removeClient(a);
        // Leaving is reported at once, with only the remaining names.
        assertEquals(List.of("Bob 2 2", "Bob 3", "Computer", "Computer 2"), reported);
        String[] third = { "Bob" };
        // This only validates; b's stored names are left as they were.
        assertFalse(data.ensureValidPlayerSettings(b, third, new ColorRGB[] { ColorRGB.GREEN }));
        assertEquals("Bob", third[0]);
    }

    @Test(timeout = 5000)
    public void coloursTooNearOthersAreReplaced() {
        register(a, new String[] { "A" }, new ColorRGB[] { ColorRGB.RED });

        ColorRGB[] colors = { new ColorRGB(0.95f, 0.05f, 0f), ColorRGB.BLUE, ColorRGB.BLUE, ColorRGB.GREEN };
        assertTrue(data.ensureValidPlayerSettings(b, new String[] { "B", "C", "D", "E" }, colors));
        // The first is near the other client's red, the third the same as the second: after the
        // check no two colours are near each other.
        ColorRGB[] all = { ColorRGB.RED, colors[0], colors[1], colors[2], colors[3] };
        for (int i = 0; i < all.length; i++) {
            for (int j = i + 1; j < all.length; j++) {
                // 0.3 is the least distance this test accepts between any two colours, the other
                // client's red included.
                assertTrue(all[i] + " near " + all[j], all[i].distanceTo(all[j]) >= 0.3f);
            }
        }
    }
}
