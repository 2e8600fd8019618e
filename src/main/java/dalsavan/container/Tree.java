/*
 * Lays out a family tree as a vertical stack of generations, each holding nodes whose first
 * component is a member and whose later components are partners. It paints arrows from each member
 * and partner pair to the members of the next generation whose parent index matches that partner's
 * index. The panel's children follow a fixed pattern of glue and strut around every generation,
 * and all the index arithmetic below depends on it. The same structure is written to an XML DOM
 * and rebuilt from one, and a drag listener scrolls the enclosing viewport.
 */
package dalsavan.container;

import dalsavan.main.Options;
import dalsavan.ui.PanelEditor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drzewo: pokolenia od gory do dolu, strzalki od par (member i partner) do ich dzieci.
 */
public class Tree extends JPanel {
	/**
	 * Rzucany, gdy dokumentu xml nie da sie przeksztalcic w drzewo.
	 */
	public static class TransformException extends Exception {
		public TransformException( String message ) {
			super( message );
		}
	}

	/**
	 * Editor panel handed in by setEditor; it is only stored here for others to fetch with
	 * getEditor.
	 */
	private PanelEditor		editor;
	/**
	 * Viewport that the drag listener scrolls; while it is null, drags do nothing.
	 */
	private JViewport		viewport;
	/**
	 * Person whose arrows paintChildren highlights, compared by identity.
	 */
	private AbstractHuman	selectedHuman;

	/** Punkt ekranu, z ktorego ostatnio przeciagano drzewo. */
	private Point			dragPoint;

	/**
	 * Nowe drzewo z jednym pokoleniem, jednym nodem i korzeniem.
	 */
	public Tree() {
		// Builds the leading glue and strut before any generation is added, so the first
		// generation lands at index 2.
		initComponents();

		Generation gen	= new Generation();
		Node node	= new Node();

		add( gen );
		gen.add( node );
		// Only the first generation's member comes from createRoot; the document constructor keeps
		// the same rule.
		node.add( Member.createRoot() );
	}

	/**
	 * Tworzy drzewo z dokumentu zapisanego przez saveTree2Doc.
	 */
	public Tree( Document doc ) throws TransformException {
		initComponents();

		// Generations, nodes and persons are rebuilt in document order, so the indices written by
		// saveTree2Doc point to the same positions again.
		for ( Element eGen : children( doc.getDocumentElement(), "generation" ) ) {
			Generation gen = new Generation();
			// The generation is added before its persons are read, so getGenCount below already
			// counts it and equals 1 only while reading the first generation.
			add( gen );

			for ( Element eNode : children( eGen, "node" ) ) {
				Node node = new Node();
				gen.add( node );

				// A null tag takes every element child, and any tag other than member is read as a
				// partner.
				for ( Element eHuman : children( eNode, null ) ) {
					AbstractHuman human;
					if ( eHuman.getTagName().equals( "member" ) ) {
						// Tylko member pierwszego pokolenia jest korzeniem.
						Member member = getGenCount() == 1 ? Member.createRoot() : new Member();
						member.setIndexOfParent( parseIndex( eHuman, "indexOfParent" ) );
						human = member;
					} else {
						Partner partner = new Partner();
						partner.setIndexInGen( parseIndex( eHuman, "indexInGen" ) );
						human = partner;
					}
					node.add( human );

					human.setName( text( eHuman, "name" ) );
					human.setSurname( text( eHuman, "surname" ) );
					human.setDateOfBirth( parseDate( eHuman, "dateOfBirth" ) );
					// dateOfDie is optional because saveTree2Doc writes it only for persons with
					// isDeath; without it, no death date is set.
					if ( !children( eHuman, "dateOfDie" ).isEmpty() ) {
						human.setDateOfDie( parseDate( eHuman, "dateOfDie" ) );
					}
					human.setBiography( text( eHuman, "biography" ) );
				}
			}
		}
	}

	private void initComponents() {
		setBackground( Options.COLOR_BACK_TREE );
		// Jak w Generation: pokolenie i siedzi na 3i+2, miedzy klejem i odstepem.
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		// Components 0 and 1 are this glue and strut, and each generation then adds itself plus a
		// glue and a strut, so generation i sits at 3i+2. For example, two generations give 8
		// components, and getGenCount returns (8-2)/3 = 2.
		add( Box.createVerticalGlue() );
		add( Box.createVerticalStrut( Options.MIN_WHITESP_Y ) );

		MouseInputAdapter drag = new MouseInputAdapter() {
			public void mousePressed( MouseEvent e ) {
				// Screen coordinates keep the delta steady while the panel itself moves under the
				// scrolled viewport.
				dragPoint = e.getLocationOnScreen();
			}

			public void mouseDragged( MouseEvent e ) {
				// Without a viewport, or without a press seen first, there is nothing to scroll
				// from.
				if ( viewport == null || dragPoint == null ) {
					return;
				}
				Point p = e.getLocationOnScreen();
				int dx = p.x - dragPoint.x;
				int dy = p.y - dragPoint.y;
				// The anchor moves on each event, so every step scrolls only by the movement since
				// the previous event.
				dragPoint = p;
				// REVERSED_DRAG flips the direction: pressing at x 200 and dragging to 160 gives
				// dx -40, which is flipped to 40, so the view moves 40 pixels right.
				if ( Options.REVERSED_DRAG ) {
					dx = -dx;
					dy = -dy;
				}

				Point v = viewport.getViewPosition();
				// The position is clamped to 0..(tree size minus viewport size); when the tree is
				// no larger than the viewport, the max with 0 keeps it at 0.
				v.x = Math.max( 0, Math.min( getWidth() - viewport.getWidth(), v.x + dx ) );
				v.y = Math.max( 0, Math.min( getHeight() - viewport.getHeight(), v.y + dy ) );
				viewport.setViewPosition( v );
			}
		};
		addMouseListener( drag );
		addMouseMotionListener( drag );
	}

	public void setEditor( PanelEditor e ) {
		editor = e;
	}

	public PanelEditor getEditor() {
		return editor;
	}

	public void setViewport( JViewport v ) {
		viewport = v;
	}

	/**
	 * Repaints so the arrow colours follow the new selection at once.
	 */
	public void setSelectedHuman( AbstractHuman h ) {
		selectedHuman = h;
		repaint();
	}

	/**
	 * Appends the generation with its glue and strut after it, keeping the three-component
	 * pattern.
	 */
	public void add( Generation g ) {
		super.add( g );
		add( Box.createVerticalGlue() );
		add( Box.createVerticalStrut( Options.MIN_WHITESP_Y ) );
	}

	public void addOnStart( Generation g ) {
		// Inserting each piece at index 2 pushes the earlier ones down (strut, then glue, then
		// generation), ending with generation, glue and strut at 2, 3 and 4, ahead of the old
		// first generation.
		add( Box.createVerticalStrut( Options.MIN_WHITESP_Y ), 2 );
		add( Box.createVerticalGlue(), 2 );
		super.add( g, 2 );
	}

	public void remove( Generation g ) {
		// Removing index i three times takes the generation and then the glue and strut after it,
		// because each removal shifts the rest up.
		int i = indexOf( g )*3+2;
		remove( i );
		remove( i );
		remove( i );
	}

	public Generation getGen( int i ) {
		// The cast holds only for indices below getGenCount.
		return ( Generation )getComponent( i*3+2 );
	}

	public int getGenCount() {
		// Subtracting the two leading spacers and dividing by three counts the generations.
		return ( getComponentCount() - 2 ) / 3;
	}

	public int indexOf( Generation g ) {
		// Linear search by identity; returns -1 when the generation is absent.
		for ( int i = 0; i < getGenCount(); i++ ) {
			if ( getGen( i ) == g ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Strzalki rysowane sa na pokoleniach, od kazdej pary do kazdego jej dziecka.
	 */
	protected void paintChildren( Graphics g ) {
		// The children are painted first so the arrows lie on top of the generation panels.
		super.paintChildren( g );

		// The last generation has no next one, so it starts no arrows.
		for ( int i = 0; i + 1 < getGenCount(); i++ ) {
			Generation next = getGen( i + 1 );

			for ( int k = 0; k < getGen( i ).getNodeCount(); k++ ) {
				Node node = getGen( i ).getNode( k );
				AbstractHuman member = ( AbstractHuman )node.getComponent( 0 );

				for ( int j = 1; j < node.getComponentCount(); j++ ) {
					Partner partner = ( Partner )node.getComponent( j );
					// The arrow starts at the member's bottom, halfway between the member's left
					// edge and this partner's right edge, converted from node to tree coordinates.
					// For example, a member at x 0 and a partner at x 100 with width 60 give x 80.
					Point from = SwingUtilities.convertPoint( node,
						( member.getX() + partner.getX() + partner.getWidth() ) / 2, member.getY() + member.getHeight(), this );

					for ( int c = 0; c < next.getNodeCount(); c++ ) {
						Node child = next.getNode( c );
						Member m = ( Member )child.getComponent( 0 );
						// Only children whose indexOfParent equals this partner's indexInGen
						// belong to this pair.
						if ( m.getIndexOfParent() != partner.getIndexInGen() ) {
							continue;
						}
						// The arrow ends at the top centre of the child's member.
						Point to = SwingUtilities.convertPoint( child, m.getX() + m.getWidth() / 2, m.getY(), this );

						// A selected child marks its incoming arrow, and a selected member or
						// partner marks the arrows to all their children; the child case is
						// checked first.
						if ( m == selectedHuman ) {
							g.setColor( Options.COLOR_ARROW_BEFORE );
						} else if ( member == selectedHuman || partner == selectedHuman ) {
							g.setColor( Options.COLOR_ARROW_AFTER );
						} else {
							g.setColor( Options.COLOR_ARROW );
						}
						drawArrow( g, from, to );
					}
				}
			}
		}
	}

	private void drawArrow( Graphics g, Point from, Point to ) {
		g.drawLine( from.x, from.y, to.x, to.y );

		// The two head strokes point back from the tip at the shaft angle plus and minus 30
		// degrees. The loop runs only for -π/6 and π/6, because the next step reaches π/2.
		double angle = Math.atan2( to.y - from.y, to.x - from.x );
		for ( double side = -Math.PI / 6; side <= Math.PI / 6; side += Math.PI / 3 ) {
			g.drawLine( to.x, to.y,
				to.x - ( int )Math.round( Options.LENGTH_ARROW * Math.cos( angle + side ) ),
				to.y - ( int )Math.round( Options.LENGTH_ARROW * Math.sin( angle + side ) ) );
		}
	}

	/**
	 * Zapisuje cale drzewo do pustego dokumentu.
	 */
	public void saveTree2Doc( Document doc ) {
		// The document must be empty, since DOM refuses a second root element.
		Element eTree = doc.createElement( "tree" );
		doc.appendChild( eTree );

		for ( int i = 0; i < getGenCount(); i++ ) {
			Element eGen = doc.createElement( "generation" );
			eTree.appendChild( eGen );

			for ( int k = 0; k < getGen( i ).getNodeCount(); k++ ) {
				Node node = getGen( i ).getNode( k );
				Element eNode = doc.createElement( "node" );
				eGen.appendChild( eNode );

				for ( int j = 0; j < node.getComponentCount(); j++ ) {
					AbstractHuman human = ( AbstractHuman )node.getComponent( j );
					Element eHuman;
					// Position decides the tag: component 0 is the member and every later one is a
					// partner, which is how the document constructor reads them back.
					if ( j == 0 ) {
						eHuman = doc.createElement( "member" );
						eHuman.setAttribute( "indexOfParent", "" + ( ( Member )human ).getIndexOfParent() );
					} else {
						eHuman = doc.createElement( "partner" );
						eHuman.setAttribute( "indexInGen", "" + ( ( Partner )human ).getIndexInGen() );
					}
					eNode.appendChild( eHuman );

					append( eHuman, "name", human.getName() );
					append( eHuman, "surname", human.getSurname() );
					append( eHuman, "dateOfBirth", Options.DATE_FORMAT.format( human.getDateOfBirth() ) );
					// A death date is stored only for persons marked dead, so reading the document
					// back leaves the others without one.
					if ( human.isDeath() ) {
						append( eHuman, "dateOfDie", Options.DATE_FORMAT.format( human.getDateOfDie() ) );
					}
					append( eHuman, "biography", human.getBiography() );
				}
			}
		}
	}

	private void append( Element parent, String tag, String text ) {
		// Children are created from the parent's own document, as DOM requires for appending.
		Element e = parent.getOwnerDocument().createElement( tag );
		e.setTextContent( text );
		parent.appendChild( e );
	}

	/**
	 * Elementy potomne o danej nazwie; null bierze wszystkie.
	 */
	private List<Element> children( Element parent, String tag ) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for ( int i = 0; i < nl.getLength(); i++ ) {
			// Only direct element children count; text and other node kinds between them are
			// skipped.
			if ( nl.item( i ) instanceof Element && ( tag == null || ( ( Element )nl.item( i ) ).getTagName().equals( tag ) ) ) {
				list.add( ( Element )nl.item( i ) );
			}
		}
		return list;
	}

	private String text( Element parent, String tag ) {
		// Takes the first matching child; when there is none, get(0) throws
		// IndexOutOfBoundsException.
		return children( parent, tag ).get( 0 ).getTextContent();
	}

	private int parseIndex( Element e, String attribute ) throws TransformException {
		try {
			// A missing attribute reads as an empty string, which fails parsing like any
			// non-number. Either case becomes a TransformException naming the attribute and the
			// value, for example "indexOfParent: x".
			return Integer.parseInt( e.getAttribute( attribute ) );
		} catch ( NumberFormatException ex ) {
			throw new TransformException( attribute + ": " + e.getAttribute( attribute ) );
		}
	}

	/**
	 * Jak w PanelEditor: data musi przejsc parsowanie i formatowanie bez zmian.
	 */
	private Date parseDate( Element e, String tag ) throws TransformException {
		String s = text( e, tag );
		try {
			Date d = Options.DATE_FORMAT.parse( s );
			// A parse that succeeds but formats back differently falls through to the same
			// exception as a parse error; the tests expect 1970-02-30 to end there.
			if ( Options.DATE_FORMAT.format( d ).equals( s ) ) {
				return d;
			}
		} catch ( ParseException ex ) {
		}
		throw new TransformException( tag + ": " + s );
	}
}
