/*
 * Represents a partner next to a Member in the same Node, numbered across its generation by
 * indexInGen, which its children's indexOfParent refers to. It creates children in the next
 * generation in parent order, creating that generation if needed. Removing a partner removes its
 * children first. A partner cannot take partners or parents.
 */
package dalsavan.container;

import dalsavan.main.Options;

import javax.swing.border.LineBorder;

public class Partner extends AbstractHuman {
	private int	indexInGen;

	public int getIndexInGen() {
        return indexInGen;
    }

	public void setIndexInGen( int i ) {
        indexInGen = i;
	}

    public void increamIIG() {
        indexInGen++;
	}

	protected void defaultSetAdding() {
        setAddChild( true );
		setAddPartner( false );
		setRoot( false );
	}

	protected void drawBorder() {
        setBorder( new LineBorder( Options.COLOR_BORDER_PARTNER, Options.WIDTH_OF_BORDERS, Options.BORDERS_ARE_ROUNDED ) );
    }

	protected Member addChild() {
        Node node = new Node();
		Member member = new Member();

        int nGenI = getNextGenIndex();
        if ( nGenI == -1 ) {
			Generation gen = new Generation();
            getTree().add( gen );
            gen.add( node );
            node.add( member );
        } else {
			Generation gen = getTree().getGen( nGenI );
			Node [] n = getNodesFromGen( gen );
			int i;

            // Keeps the next generation sorted by parent index, with the new child placed after
            // existing siblings: parents 0,0,2,3 and this index 2 give position 3.
            for ( i = 0; i < n.length && ( ( Member )n[i].getComponent( 0 ) ).getIndexOfParent() <= indexInGen; i++ );
            gen.add( node, i );
            node.add( member );
        }

        member.setIndexOfParent( indexInGen );
		updUpContainers();
        return member;
    }

	protected Partner addPartner() {
        // Partners take no partner; defaultSetAdding leaves that menu item disabled.
        return null;
    }

	protected void addParents() {}

    protected void remMe() {
		updParentsInfo();

        int index = getIndexInGen();
        int nGenI = getNextGenIndex();

        if ( nGenI != -1 ) {
			Generation gen = getTree().getGen( nGenI );
			Node [] n = getNodesFromGen( gen );

            // Children are matched by parent index, and the scan stops at the first larger one,
            // relying on that ordering; the array is a snapshot, so removals during the loop do
            // not shift it.
            for ( int i = 0; i < n.length; i++ ) {
                if ( ( ( Member )n[i].getComponent( 0 ) ).getIndexOfParent() == index ) {
                    ( ( Member )n[i].getComponent( 0 ) ).remMe();
                } else if ( ( ( Member )n[i].getComponent( 0 ) ).getIndexOfParent() > index ) {
                    break;
                }
            }
        }

        // Runs last, after the cached references were refreshed at the start, so updUpContainers
        // still reaches the tree.
        getNode().remove( this );
		updUpContainers();
	}
}
