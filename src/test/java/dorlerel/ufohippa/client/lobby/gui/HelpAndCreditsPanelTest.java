package dorlerel.ufohippa.client.lobby.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Help and Credits screens of the lobby show their HTML pages and lead back to the menu. */
public class HelpAndCreditsPanelTest {

    /** The first component of the type, with the text if one is given. */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        // Searches depth first in child order, so a match at one level is returned before anything
        // nested inside it.
        for (Component component : container.getComponents()) {
            // A text may only be given when the type is JButton or a subclass, since any match is
            // then cast to JButton.
            if (type.isInstance(component)
                    && (text == null || text.equals(((JButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers don't check for null, so a missing component shows up as a NullPointerException.
        return null;
    }

    /** Text of the rendered page, and clicks the back button once. */
    private static String showAndGoBack(JPanel panel) throws Exception {
        JEditorPane page = find(panel, JEditorPane.class, null);
        assertEquals("text/html", page.getContentType());
        String text = page.getDocument().getText(0, page.getDocument().getLength());
        find(panel, JButton.class, "Back to menu").doClick();
        return text;
    }

    @Test(timeout = 10000)
    public void panelsShowTheirPagesAndGoBack() throws Exception {
        final AtomicInteger backs = new AtomicInteger();
        final Runnable back = new Runnable() {
            public void run() {
                backs.incrementAndGet();
            }
        };
        final String[] texts = new String[2];
        // The panels are built and clicked on the event thread. A checked exception from reading
        // the document can't leave run(), so it is wrapped and reaches the test through
        // invokeAndWait.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    texts[0] = showAndGoBack(new HelpPanel(back));
                    texts[1] = showAndGoBack(new CreditsPanel(back));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The document holds the text without its markup.
        assertTrue(texts[0], texts[0].contains("Teleports") && !texts[0].contains("<h2>"));
        assertTrue(texts[1], texts[1].contains("Libraries") && !texts[1].contains("<h2>"));
        // Each panel's back button is clicked once, and both share the one callback, so the count
        // is 2.
        assertEquals(2, backs.get());
    }
}
