/*
 * Represents a person in the main line of the tree, always first in its Node and linked to a
 * parent through indexOfParent, the generation-wide indexInGen of a Partner one generation up.
 * Adding a partner gives it the next index after the partners of earlier nodes, then shifts later
 * partners' indexes and their children's links. Adding a child goes through the last partner, and
 * adding parents puts a new root generation on top.
 */
package dalsavan.container;

import dalsavan.main.Options;

import javax.swing.border.LineBorder;

public class Member extends AbstractHuman {
	/**
	 * Matches the indexInGen of the parent Partner in the generation above; roots use 0.
	 */
	private int			indexOfParent;

	public int getIndexOfParent() {
        return indexOfParent;
    }

	public void setIndexOfParent( int i ) {
        indexOfParent = i;
	}

	public void increamIOP() {
        indexOfParent++;
	}

	protected void defaultSetAdding() {
		setAddChild( true );
		setAddPartner( true );
		setRoot( false );
    }

	protected void drawBorder() {
		setBorder( new LineBorder( Options.COLOR_BORDER_MEMBER, Options.WIDTH_OF_BORDERS, Options.BORDERS_ARE_ROUNDED ) );
    }

	protected Partner addPartner() {
		Partner partner = new Partner();

		Node [] n = getNodesFromGen( getGen() );
		boolean findThis = false;
		boolean haveToIncream = false;
		int savedIndex = -1;

        // Before this node is reached, savedIndex tracks the last partner index seen, so the new
        // partner gets one more: an earlier node with partners 0 and 1 makes the new partner 2,
        // and with none before it the partner gets 0.
        for ( int i = 0; i < n.length; i++ ) {
			if ( !findThis ) {
				if ( n[i].getComponentCount() > 1 ) {
                    savedIndex = ( ( Partner )n[i].getComponent( n[i].getComponentCount()-1 ) ).getIndexInGen();
				}

				if ( n[i].equals( getNode() ) ) {
					getNode().add( partner );
					savedIndex++;
					partner.setIndexInGen( savedIndex );
					findThis = true;
				}
			} else if ( n[i].getComponentCount() > 1 ) {
                if ( !haveToIncream ) {
					// If the first later partner does not carry the index just taken, nothing
					// clashes and nothing shifts.
					if ( ( ( Partner )n[i].getComponent( 1 ) ).getIndexInGen() != savedIndex ) {
						break;
					}

					haveToIncream = true;
					// Steps back so the same node is revisited in the incrementing branch, turning
					// its partner 2 into 3.
					i--;
				} else {
					for ( int j = 1; j < n[i].getComponentCount(); j++ ) {
                        ( ( Partner )n[i].getComponent( j ) ).increamIIG();
					}
				}
			}
		}

		if ( haveToIncream ) {
			int g = getNextGenIndex();

            if ( g != -1 ) {
				n = getNodesFromGen( getTree().getGen( g ) );

                for ( int i = 0; i < n.length; i++ ) {
					// Children whose parent index is at or above savedIndex belonged to a shifted
					// partner and move up with it.
					if ( ( ( Member )n[i].getComponent( 0 ) ).getIndexOfParent() >= savedIndex ) {
						( ( Member )n[i].getComponent( 0 ) ).increamIOP();
					}
				}
			}
		}

		updUpContainers();

		return partner;
	}

	protected Member addChild() {
		// A member with no partner gets one first, since children hang from partners.
		if ( getNode().getComponentCount() == 1 ) {
			addPartner();
		}

		int i = getNode().getComponentCount()-1;
		return ( ( Partner )( getNode().getComponent( i ) ) ).addChild();
	}
	
	protected void addParents() {
		Generation gen	= new Generation();
		Node node	= new Node();
		Member member	= createRoot();

        // The generation goes into the tree before the node, and the node before the member, so
        // Node.add can resolve the member's parent chain.
        getTree().addOnStart( gen );
        gen.add( node );
		node.add( member );

		// This member now has parents, so it can be removed but can no longer gain parents.
		setRoot( false );

		member.addPartner();
	}

    protected void remMe() {
		updParentsInfo();

        int n = getNode().getComponentCount();
        // Each Partner.remMe takes itself out of the node, so the next partner moves to index 1;
        // the count is read before the loop for that reason.
        for ( int i = 1; i < n; i++ ) {
			( ( Partner )getNode().getComponent( 1 ) ).remMe();
		}
		getGen().remove( getNode() );

        // An emptied generation is dropped from the tree.
        if ( getGen().getNodeCount() == 0 ) {
			getTree().remove( getGen() );
        }

		updUpContainers();
	}

    public static Member createRoot() {
    	Member root = new Member();
    	root.setIndexOfParent( 0 );
		root.setRoot( true );
		return root;
	}
}
