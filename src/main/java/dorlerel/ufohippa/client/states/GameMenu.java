/*
 * Shows a borderless, non-modal popup with one full-width button per supplied action, stacked in a
 * single-column table layout. Clicking a button disposes the dialog first and then runs that
 * action's doAction.
 */
package dorlerel.ufohippa.client.states;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class GameMenu extends JDialog {
    /**
     * Pairs a button label with the work to run on click; the dialog reads name directly.
     */
    public static abstract class Action {
        private final String name;

        public Action( String name ) {
            this.name = name;
        }
        
        protected abstract void doAction();
    }
    
    public GameMenu( JFrame parent, Action... actions ) {
        super( parent, "Menu", false );
        setUndecorated( true );
        setResizable( false );
        
        // Zero-size outer columns and rows frame the content, so with 10 px gaps they act as
        // margins; each button row is inserted between the two zero rows, e.g. two actions give
        // rows {0, PREF, PREF, 0}.
        double[] columns = {0, TableLayout.PREFERRED, 0};
        double[] rows = {0, 0};
        TableLayout layout = new TableLayout( columns, rows );
        layout.setHGap( 10 );
        layout.setVGap( 10 );
        
        JPanel panel = (JPanel)getContentPane();
        panel.setLayout( layout );
        panel.setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );
        
        for( int i = 0; i < actions.length; i++ ) {
            final Action action = actions[i];
            JButton button = new JButton( action.name );
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    GameMenu.this.dispose();
                    action.doAction();
                }
            });
            
            // Create a new row in the table. Add the button to column 1.
            layout.insertRow(1 + i, TableLayout.PREFERRED);
            // Constraint reads column, row, horizontal fill, vertical fill.
            add( button, "1, " + (1 + i) + ", f, f" );
        }
        
        // Packing after all rows are inserted sizes the dialog to every button.
        pack();
    }
}
