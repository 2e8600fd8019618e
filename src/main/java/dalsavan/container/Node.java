/*
 * Holds a member followed by its partners; adding a person immediately refreshes that person's
 * cached parent references.
 */
package dalsavan.container;

import dalsavan.main.Options;

import java.awt.Dimension;

import javax.swing.JPanel;

public class Node extends JPanel {
	public Node() {
		super();
        setBackground( Options.COLOR_BACK_NODE );
		setMaximumSize( new Dimension( 0, 32767 ) );
	}

	public void add( AbstractHuman h ) {
        super.add( h );
		h.updParentsInfo();
	}
}
