/*
 * Shows the available levels as a checkbox tree grouped by folder, and keeps the set of ticked
 * levels in the shared AllServerSettings. createModel builds the tree from the LevelManager,
 * ticking each level already in the settings, and runs again whenever the manager reports a
 * refresh. A mouse listener toggles the clicked node. CheckNode.setSelected then adds or removes
 * the level in the settings and cascades from a folder to its levels, while CheckRenderer draws
 * every row as a checkbox. The settings object holds the lasting state, and tree nodes are rebuilt
 * from it.
 */
package dorlerel.ufohippa.client.lobby.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import dorlerel.ufohippa.client.levels.LevelManager;
import dorlerel.ufohippa.game.level.LevelDescriptor;
import dorlerel.ufohippa.server.model.AllServerSettings;

public class SelectLevelsPanel extends TitledPanel {

    /**
     * Holds the ticked levels; it is read when building nodes and written by CheckNode on every
     * toggle.
     */
    private final AllServerSettings allServerSettings;

    public SelectLevelsPanel(AllServerSettings allServerSettings, final LevelManager levelManager) {
        super("Select levels");
        this.allServerSettings = allServerSettings;

        setOpaque(false);

        final JTree levels = new JTree();
        createModel(levels, levelManager);
        levelManager.addRefreshListener(new LevelManager.Listener() {
            public void levelsRefreshed() {
                // The whole model is rebuilt on refresh; levels already in the server settings
                // keep their ticks.
                createModel(levels, levelManager);
            }
        });
        levels.setCellRenderer(new CheckRenderer());
        levels.addMouseListener(new NodeSelectionListener(levels));
        levels.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The root node is hidden, so folders appear as top-level rows with their own expand
        // handles.
        levels.setRootVisible(false);
        levels.setShowsRootHandles(true);
        // A toggle click count of zero stops double-clicks from expanding or collapsing folders,
        // so clicks only flip ticks.
        levels.setToggleClickCount(0);
        
        setLayout(new BorderLayout());
        JScrollPane listScroll = new JScrollPane(levels);
        listScroll.setPreferredSize(new Dimension(200, 300));
        add(listScroll, BorderLayout.CENTER);

    }

    private void createModel(JTree levels, LevelManager levelManager) {
        // The root only groups folders; its label is never shown because the root is hidden.
        CheckNode root = new CheckNode("Root");
        for(String folderName : levelManager.getLevelFolders()) {
            CheckNode folderNode = new CheckNode(folderName); 
            for(LevelDescriptor levelDescriptor : levelManager.getLevels(folderName)) {
                CheckNode levelNode = new CheckNode(levelDescriptor);
                // Only level nodes take their tick from the settings; folder nodes start unticked
                // whatever the state of their levels.
                levelNode.isSelected = allServerSettings.getLevels().contains(levelDescriptor);
                folderNode.add(levelNode);
            }
            root.add(folderNode);
        }
        levels.setModel(new DefaultTreeModel(root));
        // getRowCount grows as each folder row expands, so the loop also passes over the level
        // rows it reveals and leaves every folder open.
        for(int row = 0; row < levels.getRowCount(); row++) {
            levels.expandRow(row);
        }
    }
    
    private static class NodeSelectionListener extends MouseAdapter {
        private final JTree tree;
        
        public NodeSelectionListener(JTree tree) {
            this.tree = tree;
        }

        public void mouseClicked(MouseEvent e) {
            // Get the tree path under the cursor
            int row = tree.getRowForLocation(e.getX(), e.getY());
            // getRowForLocation returns -1 when the click misses every row, and getPathForRow then
            // gives null, so clicks on empty space do nothing.
            TreePath path = tree.getPathForRow(row);            
            if(path != null) {
                CheckNode node = (CheckNode)path.getLastPathComponent();
                // Flipping a folder applies its new state to all its levels. For example, an
                // unticked folder with two of three levels ticked becomes ticked, and all three
                // levels are added to the settings.
                node.setSelected(!node.isSelected());
                ((DefaultTreeModel)tree.getModel()).nodeChanged(node);
                // nodeChanged covers only the clicked node; revalidating and repainting the whole
                // tree also redraws child rows whose ticks changed in the cascade.
                tree.revalidate();
                tree.repaint();
            }
        }
    }

    /**
     * One checkbox instance paints every row: each call reconfigures it from the node and returns
     * it, so the renderer keeps no per-row state.
     */
    private static class CheckRenderer extends JCheckBox implements TreeCellRenderer {
        public CheckRenderer() {
            setBackground(UIManager.getColor("Tree.textBackground"));
            setForeground(UIManager.getColor("Tree.textForeground"));
        }

        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean isSelected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {

            CheckNode checkNode = (CheckNode)value;

            setEnabled(tree.isEnabled());
            setSelected(checkNode.isSelected());
            setFont(tree.getFont());
            
            // Folders carry their name as a String and levels a LevelDescriptor; any other user
            // object is drawn with empty text.
            Object userObject = checkNode.getUserObject();
            String text = "";
            if (userObject instanceof String) {
                text = (String)userObject;
            }
            if(userObject instanceof LevelDescriptor) {
                text = ((LevelDescriptor)userObject).getName();
            }
            
            setText(text);
            return this;
        }
    }

    private enum SelectionMode {
        SINGLE_SELECTION,
        DIG_IN_SELECTION
    }

    /**
     * An inner class rather than a static one, so that toggling a node can update the enclosing
     * panel's server settings.
     */
    private class CheckNode extends DefaultMutableTreeNode {
        private final SelectionMode selectionMode;
        /**
         * The tick shown for this node. createModel assigns it directly, so building the tree does
         * not write to the settings.
         */
        private boolean isSelected;

        public CheckNode(String folderName) {
            // Folder nodes accept children and pass their tick down to them; level nodes are
            // leaves that toggle alone.
            this(folderName, true, SelectionMode.DIG_IN_SELECTION);
        }
        public CheckNode(LevelDescriptor levelDescriptor) {
            this(levelDescriptor, false, SelectionMode.SINGLE_SELECTION);
        }
        public CheckNode(Object userObject, boolean allowsChildren, SelectionMode selectionMode) {
            super(userObject, allowsChildren);
            this.selectionMode = selectionMode;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
            // Only level nodes change the settings; a folder's String user object makes it skip
            // straight to the cascade.
            if(userObject instanceof  LevelDescriptor) {
                LevelDescriptor level = (LevelDescriptor)userObject;
                if(isSelected) {
                    allServerSettings.addLevel(level);
                }
                else {
                    allServerSettings.removeLevel(level);
                }
            }

            if(selectionMode == SelectionMode.DIG_IN_SELECTION) {
                // children stays null until a child is added, so an empty folder has nothing to
                // cascade to.
                if(children != null) {
                    for(Object child : children) {
                        CheckNode node = (CheckNode)child;
                        node.setSelected(isSelected);
                    }
                }
            }
        }

        public boolean isSelected() {
            return isSelected;
        }
    }

}
