/*
 * Builds the lobby's level editor screen around one LevelEditor instance. A top toolbar holds
 * back, new, open and save actions, a left toolbar holds mutually exclusive editing tools, and a
 * right toolbar holds a tile palette and a color chooser, with the editor's own component in the
 * center. The toolbars act only on the shared LevelEditor, which reports tile, tile set and color
 * changes back through a change listener so the palette and chooser stay in step. The lobby calls
 * activate before switching to this screen, and the Back action deactivates the editor before
 * handing control back.
 */
package dorlerel.ufohippa.client.lobby.gui;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import dorlerel.ufohippa.client.ApplicationFrame;
import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.game.level.Tile;
import dorlerel.ufohippa.game.level.TileSet;
import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.leveleditor.LevelEditor;
import dorlerel.ufohippa.util.ImageUtil;
import dorlerel.ufohippa.util.XmlException;

public class LevelEditorPanel extends JPanel implements LobbyMode {

	private final LevelEditor levelEditor;
	private final LevelManager levelManager;
	/**
	 * Kept as a field so clicks in the tile palette can switch the editor back to the draw tool.
	 */
	private JToggleButton drawTilesButton;
	/**
	 * Created inside the tile toolbar but held here so the editor's color-change callback can
	 * update it.
	 */
	private ColorPanel colorChooser;

	public LevelEditorPanel(ApplicationFrame applicationFrame, Object gameLock, LevelManager levelManager,
			Runnable backCommand) {
		this.levelManager = levelManager;
		this.setOpaque(false);

		levelEditor = new LevelEditor();

		this.setLayout(new BorderLayout());

		// Main actions go along the top, tools on the left, the tile palette on the right, and the
		// editing area fills the center.
		JToolBar toolBar = new MainToolBar(levelEditor, backCommand);
		toolBar.setOpaque(false);
		add(toolBar, BorderLayout.NORTH);

		JToolBar editingToolBar = new EditingToolBar(levelEditor);
		editingToolBar.setOpaque(false);
		add(editingToolBar, BorderLayout.WEST);

		JToolBar tileToolBar = new TileToolBar(levelEditor);
		tileToolBar.setOpaque(false);
		add(tileToolBar, BorderLayout.EAST);

		add(levelEditor.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * Turns the editor on when the lobby switches to this screen; the Back action turns it off
	 * again.
	 */
	public void activate() {
		Logger.info("Activating level editor tab");
		levelEditor.setActive(true);
	}

	private class MainToolBar extends JToolBar {

		public MainToolBar(final LevelEditor levelEditor, final Runnable backCommand) {

			// Both choosers start in the created-levels folder and show only .level files; they
			// are built once per toolbar, so each keeps its last folder between uses.
			final FileNameExtensionFilter filter = new FileNameExtensionFilter("Ufohippa 3 levels", "level");
			final JFileChooser openChooser = new JFileChooser(LevelManager.createdLevelsPath);
			openChooser.setDialogTitle("Open level");
			openChooser.setFileFilter(filter);
			final JFileChooser saveChooser = new JFileChooser(LevelManager.createdLevelsPath);
			saveChooser.setDialogTitle("Save level");
			saveChooser.setFileFilter(filter);

			Action backButton = new AbstractAction("Back to menu") {
				public void actionPerformed(ActionEvent e) {
					// Deactivates the editor before the lobby switches screens.
					levelEditor.setActive(false);
					backCommand.run();
				}
			};
			this.add(backButton).setOpaque(false);

			this.addSeparator();

			Action newButton = new AbstractAction("New") {
				public void actionPerformed(ActionEvent e) {
					String tileSet = "new_tiles.xml";
					if (tileSet != null) {
						// Cancel gives null, which becomes "Unknown"; an empty entry is kept as
						// typed and used as the author.
						String author = JOptionPane.showInputDialog(SwingUtilities
								.windowForComponent(LevelEditorPanel.this),
								"Enter name for level author.\n"
										+ "This name is stored in the level file "
										+ "and is visible for other players.\n"
										+ "It can be for example your real or nick name.", "Enter name",
								JOptionPane.QUESTION_MESSAGE);
						if (author == null) {
							author = "Unknown";
						}
						levelEditor.newLevel(author, tileSet);
					}
				}
			};
			this.add(newButton).setOpaque(false);

			Action openButton = new AbstractAction("Open") {
				public void actionPerformed(ActionEvent e) {
					int returnValue = openChooser.showOpenDialog(SwingUtilities
							.windowForComponent(LevelEditorPanel.this));
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						File openPath = openChooser.getSelectedFile();
						// Loads the chosen file and hands the editor both the level and its path.
						LevelDescriptor level = LevelManager.getLevel(openPath);
						levelEditor.setLevel(openPath, level);
					}
				}
			};
			this.add(openButton).setOpaque(false);

			Action saveButton = new AbstractAction("Save") {
				public void actionPerformed(ActionEvent e) {
					// A level with no path yet is saved through the file dialog, as Save as would;
					// otherwise it is written straight back to its path with no dialog and no
					// refresh.
					File levelPath = levelEditor.getLevelPath();
					if (levelPath == null) {
						int returnValue = saveChooser.showSaveDialog(SwingUtilities
								.windowForComponent(LevelEditorPanel.this));
						if (returnValue == JFileChooser.APPROVE_OPTION) {
							File savePath = saveChooser.getSelectedFile();
							// Appends the extension when it is missing, so a chosen name "castle"
							// becomes "castle.level" in the same folder, while "castle.level" is
							// kept as is.
							if (!savePath.getName().endsWith(".level")) {
								savePath = new File(savePath.getParent(), savePath.getName() + ".level");
							}
							levelEditor.saveLevel(savePath);
							// Refreshes the level manager so it picks up the newly written file.
							levelManager.refresh();
						}
					} else {
						levelEditor.saveLevel(levelPath);
					}
				}
			};
			this.add(saveButton).setOpaque(false);

			Action saveAsButton = new AbstractAction("Save as") {
				public void actionPerformed(ActionEvent e) {
					// Always asks for a file, even when the level already has a path.
					int returnValue = saveChooser.showSaveDialog(SwingUtilities
							.windowForComponent(LevelEditorPanel.this));
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						File savePath = saveChooser.getSelectedFile();
						if (!savePath.getName().endsWith(".level")) {
							savePath = new File(savePath.getParent(), savePath.getName() + ".level");
						}
						levelEditor.saveLevel(savePath);
						levelManager.refresh();
					}
				}
			};
			this.add(saveAsButton).setOpaque(false);
		}
	}

	private class EditingToolBar extends JToolBar {
		public EditingToolBar(final LevelEditor levelEditor) {
			super(VERTICAL);
			// The group keeps exactly one tool button selected at a time.
			ButtonGroup group = new ButtonGroup();
			drawTilesButton = new JToggleButton(new AbstractAction("Draw") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.DRAW);
				}
			});
			drawTilesButton.setOpaque(false);
			drawTilesButton.setToolTipText("Hint: Holding down CTRL key while clicking will pick the tile under cursor.");
			this.add(drawTilesButton);
			group.add(drawTilesButton);

			this.addSeparator();

			JToggleButton teleportNormalButton = new JToggleButton(new AbstractAction("Blue teleport") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.TELEPORT_NORMAL);
				}
			});
			teleportNormalButton.setOpaque(false);
			this.add(teleportNormalButton);
			group.add(teleportNormalButton);

			JToggleButton teleportAnywhereButton = new JToggleButton(new AbstractAction("Red teleport") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.TELEPORT_ANYWHERE);
				}
			});
			this.add(teleportAnywhereButton);
			group.add(teleportAnywhereButton);

			this.addSeparator();

			JToggleButton addColumnButton = new JToggleButton(new AbstractAction("Column++") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.ADD_COLUMN);
				}
			});
			addColumnButton.setOpaque(false);
			this.add(addColumnButton);
			group.add(addColumnButton);

			JToggleButton removeColumnButton = new JToggleButton(new AbstractAction("Column--") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.REMOVE_COLUMN);
				}
			});
			removeColumnButton.setOpaque(false);
			this.add(removeColumnButton);
			group.add(removeColumnButton);

			JToggleButton addRowButton = new JToggleButton(new AbstractAction("Row++") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.ADD_ROW);
				}
			});
			addRowButton.setOpaque(false);
			this.add(addRowButton);
			group.add(addRowButton);

			JToggleButton removeRowButton = new JToggleButton(new AbstractAction("Row--") {
				public void actionPerformed(ActionEvent e) {
					levelEditor.setTool(LevelEditor.Tool.REMOVE_ROW);
				}
			});
			removeRowButton.setOpaque(false);
			this.add(removeRowButton);
			group.add(removeRowButton);

			// Selects Draw at start; doClick also fires its action, so the editor's tool is set to
			// DRAW and not just shown pressed.
			drawTilesButton.doClick();
		}
	}

	private class TileToolBar extends JToolBar {
		private final LevelEditor levelEditor;
		private final TileSetPanel tileSetPanel;

		public TileToolBar(final LevelEditor levelEditor) {

			super(VERTICAL);

			this.levelEditor = levelEditor;

			// Keeps the toolbar in step with the editor: a tile change repaints the palette
			// highlights, a new tile set rebuilds the palette, and a color change is shown in the
			// chooser, with null shown as white.
			levelEditor.addChangeListener(new LevelEditor.ChangeListener() {

				@Override
				public void tileChanged(Tile tile, boolean primary) {
					repaint();
				}

				@Override
				public void tileSetChanged(String tileSetName) {
					tileSetPanel.loadTileSet(levelEditor, tileSetName);
				}

				@Override
				public void tileColorChanged(ColorRGB color) {
					if (color == null) {
						color = ColorRGB.WHITE;
					}
					colorChooser.setColor(color);
				}
			});

			tileSetPanel = new TileSetPanel(levelEditor);

			// Sizes of 2 give a 2-pixel margin round the palette, and the last row of FILL takes
			// up any spare height.
			double[] cols = { 2, TableLayout.PREFERRED, 2 };
			double[] rows = { 2, TableLayout.PREFERRED, 2, TableLayout.FILL };
			TableLayout tableLayout = new TableLayout(cols, rows);
			// The palette sits in a TableLayout view inside a scroll pane that scrolls only
			// vertically, so a tall tile set scrolls while the width follows the palette's
			// preferred width.
			JPanel scrollView = new JPanel(tableLayout);
			scrollView.add(tileSetPanel, "1, 1");

			JScrollPane tileSetScroll = new JScrollPane(scrollView, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			add(tileSetScroll);

			// Holds the chooser with a 2-pixel margin inside an etched border; the two overrides
			// pin its preferred and maximum height at 40 pixels.
			JPanel colorChooserPanel = new JPanel(new TableLayout(new double[] { 2, TableLayout.FILL, 2 }, new double[] {

			2, TableLayout.FILL, 2 })) {
				public Dimension getMaximumSize() {
					return new Dimension(super.getMaximumSize().width, 40);
				}

				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, 40);
				}
			};
			colorChooserPanel.setBorder(BorderFactory.createEtchedBorder());
			colorChooser = new ColorPanel();
			colorChooserPanel.add(colorChooser, "1, 1, f, f");

			// Passes each color picked in the chooser on to the editor as the tile color.
			colorChooser.addListener(new ColorPanel.Listener() {

				@Override
				public void colorChanged(ColorRGB newColor) {
					levelEditor.setTileColor(newColor);
				}
			});
			// Setting the initial color only shows it: setColor does not call the listener above,
			// so the editor is not told of it.
			colorChooser.setColor(ColorRGB.WHITE);

			add(colorChooserPanel);
		}

		private class TileSetPanel extends JPanel {
			private final LevelEditor levelEditor;
			private final int TILE_BORDER_SIZE = 2;
			private final int TILE_SIZE = 16;

			public TileSetPanel(LevelEditor levelEditor) {
				this.levelEditor = levelEditor;
				// Zero rows with four columns makes the grid add rows as cells are added, four
				// tiles per row.
				this.setLayout(new GridLayout(0, 4));
			}

			/**
			 * Replaces the palette with one cell per tile of the named set, and makes the first
			 * tile the secondary tile if the editor has none. If loading fails, the error is
			 * logged and the palette keeps the cells added before the failure.
			 */
			public void loadTileSet(LevelEditor levelEditor, String tileSetName) {
				this.removeAll();
				try {
					TileSet tileSet = new TileSet(tileSetName);
					for (Tile tile : tileSet.getAllTiles()) {
						if (levelEditor.getSecondaryTile() == null) {
							levelEditor.setSecondaryTile(tile);
						}
						add(new TilePanel(tile));
					}
				} catch (XmlException e) {
					Logger.exception(e);
				} catch (IOException e) {
					Logger.exception(e);
				}
				// Invalidating and then validating the parent lays the scroll view out again so
				// the new number of rows takes effect.
				invalidate();
				getParent().validate();
				repaint();
			}

			public Dimension getPreferredSize() {
				Dimension superPreferred = super.getPreferredSize();
				// Width is pinned to four cells, 4 * (16 + 2) = 72 pixels, matching the grid's
				// four columns; the height comes from the grid.
				return new Dimension(4 * (TILE_SIZE + TILE_BORDER_SIZE), superPreferred.height);
			}

			private class TilePanel extends JComponent {
				private final Image image;
				private final Tile tile;

				/**
				 * An IOException from loading the tile's image leaves this constructor and is
				 * caught and logged by loadTileSet.
				 */
				public TilePanel(final Tile tile) throws IOException {
					this.tile = tile;
					String imageName = tile.getImage2dName();
					image = ImageUtil.loadImageResource(imageName);
					this.addMouseListener(new MouseAdapter() {
						// Left button picks the primary tile, right button the secondary; any
						// press then clicks Draw so the editor switches to drawing, and the whole
						// toolbar is repainted so the highlight frames move.
						public void mousePressed(MouseEvent e) {
							if (e.getButton() == MouseEvent.BUTTON1) {
								levelEditor.setPrimaryTile(tile);
							} else if (e.getButton() == MouseEvent.BUTTON3) {
								levelEditor.setSecondaryTile(tile);
							}
							drawTilesButton.doClick();
							TileToolBar.this.repaint();
						}
					});
				}

				protected void paintComponent(Graphics g) {
					// The primary tile gets a blue frame and the secondary a dark red one, each
					// with a white inner line; a tile that is both shows only blue.
					Color active = null;
					Tile primaryTile = levelEditor.getPrimaryTile();
					Tile secondaryTile = levelEditor.getSecondaryTile();
					if (primaryTile != null && primaryTile.equals(tile)) {
						active = new Color(0, 0, 255);
					} else if (secondaryTile != null && secondaryTile.equals(tile)) {
						active = new Color(191, 0, 0);
					}

					if (active != null) {
						g.setColor(active);
						g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
						g.setColor(Color.white);
						g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
					}

					// The image is inset by the border on every side, so an 18 by 18 cell draws it
					// as 14 by 14 at (2, 2).
					g.drawImage(image, TILE_BORDER_SIZE, TILE_BORDER_SIZE, getWidth() - 2 * TILE_BORDER_SIZE, getHeight()
							- 2 * TILE_BORDER_SIZE, null);
				}

				public Dimension getPreferredSize() {
					// 16 + 2 = 18 pixels square.
					return new Dimension(TILE_SIZE + TILE_BORDER_SIZE, TILE_SIZE + TILE_BORDER_SIZE);
				}
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The panel is not opaque, so the lobby's background shows through; this lays a
		// half-transparent white wash (alpha 127 of 255) over just the clipped area.
		super.paintComponent(g);
		g.setColor(new Color(255, 255, 255, 127));
		Rectangle clip = g.getClipBounds();
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
	}
}
