/*
 * Hosts the lobby screens as cards of one CardLayout, painted over a stretched background image.
 * Each screen is registered under one card name both in the layout and in a name-to-LobbyMode map,
 * and changeScreen calls that screen's activate before showing it. Main menu buttons pick screens
 * by name, the other screens return through a shared back command that shows the menu card, and
 * reset clears the host and join screens before going back to the menu.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import dorlerel.ufohippa.client.ApplicationFrame;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.client.sound.SoundManager;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.util.ImageUtil;

public class Lobby extends JPanel {

	private static final String CARD_MENU = "Menu";
	private static final String CARD_HOST_GAME = "Host game";
	private static final String CARD_JOIN_GAME = "Join game";
	private static final String CARD_OPTIONS = "Options";
	private static final String CARD_LEVEL_EDITOR = "Level editor";
	private static final String CARD_HELP = "Help";
	private static final String CARD_CREDITS = "Credits";

	private final ApplicationFrame applicationFrame;
	/**
	 * Lets changeScreen find the screen to activate from the same name used for its card; a name
	 * not put here gives null.
	 */
	private final Map<String, LobbyMode> cardModes = new HashMap<String, LobbyMode>();
	private final CardLayout cardLayout;
	private final HostGamePanel hostGame;
	private final JoinGamePanel joinGame;
	private final Image backgroundImage;

	public Lobby(ApplicationFrame applicationFrame, Object gameLock, SoundManager soundManager, LevelManager levelManager) {
		this.applicationFrame = applicationFrame;
		cardLayout = new CardLayout();
		this.setLayout(cardLayout);

		// One command instance is shared by every sub-screen for returning to the menu.
		Runnable backCommand = new BackToMenuCommand();

		MainMenuPanel mainMenu = new MainMenuPanel();
		hostGame = new HostGamePanel(applicationFrame, gameLock, soundManager, levelManager, backCommand);
		joinGame = new JoinGamePanel(applicationFrame, gameLock, soundManager, levelManager, backCommand);
		LevelEditorPanel levelEditor = new LevelEditorPanel(applicationFrame, gameLock, levelManager, backCommand);
		CreditsPanel credits = new CreditsPanel(backCommand);
		HelpPanel help = new HelpPanel(backCommand);

		cardModes.put(CARD_MENU, mainMenu);
		cardModes.put(CARD_HOST_GAME, hostGame);
		cardModes.put(CARD_JOIN_GAME, joinGame);
		cardModes.put(CARD_LEVEL_EDITOR, levelEditor);
		cardModes.put(CARD_HELP, help);
		cardModes.put(CARD_CREDITS, credits);

		add(mainMenu, CARD_MENU);
		add(hostGame, CARD_HOST_GAME);
		add(joinGame, CARD_JOIN_GAME);
		add(levelEditor, CARD_LEVEL_EDITOR);
		add(help, CARD_HELP);
		add(credits, CARD_CREDITS);
		// Shows the menu first; its activate does nothing.
		changeScreen(CARD_MENU);

		this.setPreferredSize(new Dimension(640, 480));

		// If the image fails to load it stays null and paintComponent falls back to default
		// painting.
		Image backgroundImage = null;
		try {
			backgroundImage = ImageUtil.loadImageResource("Background.png");
		} catch (IOException e) {
			Logger.exception(e);
		}
		this.backgroundImage = backgroundImage;
	}

	/**
	 * Stretches the image over the whole panel but draws only the clipped part: clip coordinates
	 * are scaled by image size over panel size, so a 1280 by 960 image on a 640 by 480 panel with
	 * a clip starting at x = 100 is read from image x = 200.
	 */
	protected void paintComponent(Graphics g) {
		if (backgroundImage != null) {
			Rectangle clip = g.getClipBounds();
			int width = getWidth();
			int height = getHeight();
			int imgWidth = backgroundImage.getWidth(null);
			int imgHeight = backgroundImage.getHeight(null);
			g.drawImage(backgroundImage, clip.x, clip.y, clip.x + clip.width, clip.y + clip.height, clip.x * imgWidth / width,
					clip.y * imgHeight / height, (clip.x + clip.width) * imgWidth / width, (clip.y + clip.height) * imgHeight
							/ height, null);
		} else {
			super.paintComponent(g);
		}
	}

	/**
	 * Activate runs before the card is shown, so the screen is prepared when it appears.
	 */
	private void changeScreen(String card) {
		cardModes.get(card).activate();
		cardLayout.show(this, card);
	}

	/**
	 * Clears the host and join screens' state, then returns to the menu.
	 */
	public void reset() {
		hostGame.reset();
		joinGame.reset();
		changeScreen(CARD_MENU);
	}

	private class MainMenuButton extends JButton {

		public MainMenuButton(String text) {
			super(text);
			// Text is 2.3 times the default font size, and the button takes no keyboard focus when
			// clicked.
			this.setFont(this.getFont().deriveFont(this.getFont().getSize() * 2.3f));
			this.setFocusable(false);
			this.setForeground(Color.darkGray);
		}

		public Dimension getPreferredSize() {
			Dimension preferredSize = super.getPreferredSize();
			// At least 250 pixels wide and 8 pixels taller than the default height.
			return new Dimension(Math.max(preferredSize.width, 250), preferredSize.height + 8);
		}
	}

	private class MainMenuPanel extends JPanel implements LobbyMode {

		public MainMenuPanel() {
			this.setOpaque(false);

			// The FILL rows and columns around the center cell keep the button column centered at
			// its preferred size.
			double[] columns = { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL };
			double[] rows = { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL };
			TableLayout layout = new TableLayout(columns, rows);
			this.setLayout(layout);
			// One column with 8 pixels between buttons; the grid gives every button the same cell
			// size.
			JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 8));
			buttonPanel.setOpaque(false);

			JButton hostGame = new MainMenuButton("Host / Local game");
			JButton joinGame = new MainMenuButton("Join game");
			new MainMenuButton("Options");
			JButton levelEditor = new MainMenuButton("LevelEditor");
			JButton help = new MainMenuButton("Help");
			JButton credits = new MainMenuButton("Credits");
			JButton quit = new MainMenuButton("Quit");

			buttonPanel.add(hostGame);
			buttonPanel.add(joinGame);
			buttonPanel.add(levelEditor);
			buttonPanel.add(help);
			buttonPanel.add(credits);
			buttonPanel.add(quit);

			hostGame.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					changeScreen(CARD_HOST_GAME);
				}
			});
			joinGame.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					changeScreen(CARD_JOIN_GAME);
				}
			});
			levelEditor.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					changeScreen(CARD_LEVEL_EDITOR);
				}
			});
			help.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					changeScreen(CARD_HELP);
				}
			});
			credits.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					changeScreen(CARD_CREDITS);
				}
			});
			quit.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					applicationFrame.quit();
				}
			});

			add(buttonPanel, "1, 1, f, f");

			JLabel versionText = new JLabel("Ufohippa 3.0 released 2010-08-05");
			versionText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// Spans columns 1 and 2 of the bottom row and sits at its bottom-right corner.
			add(versionText, "1, 2, 2, 2, r, b");
		}

		/**
		 * Nothing to prepare when the menu is shown.
		 */
		@Override
		public void activate() {
		}
	}

	private class BackToMenuCommand implements Runnable {

		public void run() {
			// Shows the menu card directly rather than through changeScreen; the menu's activate
			// is empty, so nothing is skipped.
			cardLayout.show(Lobby.this, CARD_MENU);
		}
	};
}
