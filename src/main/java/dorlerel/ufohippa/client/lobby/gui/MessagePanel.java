/*
 * Titled chat panel: a read-only, wrapping text area above an input line and a Send button. Send,
 * or Enter in the line, hands the line's text to the given MessageSender and empties the line.
 * Incoming text is shown through addMessage, and reset clears it.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.DefaultCaret;

public class MessagePanel extends TitledPanel {
	private final JTextArea text;

	public interface MessageSender {
		void sendMessage(String message);
	}

	public MessagePanel(final MessageSender messageSender) {
		super("Messages");
		this.setOpaque(false);

		double[] columns = { TableLayout.FILL, TableLayout.PREFERRED };
		double[] rows = { TableLayout.FILL, TableLayout.PREFERRED };
		TableLayout layout = new TableLayout(columns, rows);
		this.setLayout(layout);

		text = new JTextArea();
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(text.getFont().deriveFont(text.getFont().getSize() * 0.8f));
		((DefaultCaret) text.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		JScrollPane textScroll = new JScrollPane(text, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// set preferred size to some really low value, so the scroll pane doesn't dictate the size of the window
		textScroll.setPreferredSize(new Dimension(10, 10));
		// The text area spans both columns of the top row; the input line and the button share the
		// bottom row.
		this.add(textScroll, "0, 0, 1, 0, f, f");

		final JTextField line = new JTextField();
		this.add(line, "0, 1, f, c");

		final JButton send = new JButton("Send");
		this.add(send, "1, 1, c, c");

		line.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter goes through the button so both paths run the one send listener.
				send.doClick();
			}
		});

		send.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends the text as typed, empty or not.
				messageSender.sendMessage(line.getText());
				line.setText("");
			}
		});
	}

	public void addMessage(String message) {
		text.append(message + "\n");
	}

	public void addMessage(String prefix, String message) {
		// For example, prefix "bob" and message "hi" are shown as "<bob> hi".
		addMessage("<" + prefix + "> " + message);
	}

	public void reset() {
		text.setText("");
	}
}
