/*
 * Lays out one generation as a horizontal row of nodes interleaved with spacing. The row starts
 * with a glue and a strut, and each node is followed by its own glue and strut, so node k sits at
 * component index 3k+2.
 */
package dalsavan.container;

import dalsavan.main.Options;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class Generation extends JPanel {
    public Generation() {
        super();
        setBackground( Options.COLOR_BACK_TREE );
		setMaximumSize( new Dimension( 32767, 0 ) );

		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		add( Box.createHorizontalGlue() );
        add( Box.createHorizontalStrut( Options.MIN_WHITESP_X ) );
	}

    public void add( Node n ) {
		super.add( n );
		add( Box.createHorizontalGlue() );
		add( Box.createHorizontalStrut( Options.MIN_WHITESP_X ) );
	}

	public void add( Node n, int i ) {
        // Inserting the strut, then the glue, then the node at the same index leaves node, glue,
        // strut in that order; position 1 gives index 5.
        int j = i*3+2;
        add( Box.createHorizontalStrut( Options.MIN_WHITESP_X ), j );
        add( Box.createHorizontalGlue(), j );
		super.add( n, j );
	}

	public Node getNode( int i ) {
		return (Node)super.getComponent( i*3+2 );
	}

	public int getNodeCount() {
        return ( getComponentCount() - 2 ) / 3;
    }

    public void remove( Node n ) {
    	int i;
        // Checks only node slots; the three removes at one index take out the node and its
        // trailing glue and strut.
        for ( i = 2; i < getComponentCount() && !getComponent( i ).equals( n ) ; i+=3 );
		remove( i );
		remove( i );
		remove( i );
	}
}
