/*
 * Base button for one person in the tree view: it holds the person's details, shows surname and
 * name as labels, and offers a right-click menu for adding a child, partner or parents or for
 * removing the person. The menu items call the abstract operations that subclasses implement, and
 * their enabled state comes from four flags set through defaultSetAdding and setRoot. Hovering
 * marks the person as the tree's selected human, and a left click opens it in the tree's editor.
 * updParentsInfo caches the enclosing Node, Generation, Tree and outer container, so it must run
 * only once the button sits inside a Node inside a Generation inside a Tree.
 */
package dalsavan.container;

import dalsavan.main.Options;
import dalsavan.ui.PanelEditor;

import java.awt.Container;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

public abstract class AbstractHuman extends JButton {
	/**
	 * Refers to this instance so the inner listener and menu classes can pass the button on.
	 */
	private AbstractHuman component = this;
    private String		name;
	private String		surname;
	private Date		dateOfBirth;
	/**
	 * Null means the person is alive, which is what isDeath checks and setAlive restores.
	 */
	private Date		dateOfDie;
	private String		biography;
	/**
	 * Enable flags for the matching popup items; a change shows in the menu only after
	 * menu.updItemsEnable runs.
	 */
	private boolean		addChild;
	private boolean		addPartner;
	private boolean		addParents;
	private boolean		remMe;

    /**
     * Filled by updParentsInfo from the parent chain and null until it first runs.
     */
    private Container	mainContainer;
    private Tree		tree;
    private Generation	gen;
    private Node		node;

	/**
	 * Looked up from the tree on the first left click if still unset.
	 */
	private PanelEditor	editor;
    private MenuOnClick	menu;

	// listener-klasa
	private class Adapter extends MouseInputAdapter {
		public void mouseEntered( MouseEvent e ) {
			// Highlights the button, records it as the tree's selected human, then repaints the
			// tree.
			setBorder( new LineBorder( Options.COLOR_BORDER_SELECTED, Options.WIDTH_OF_BORDERS, Options.BORDERS_ARE_ROUNDED ) );
            tree.setSelectedHuman( component );
			tree.repaint();
		}

        public void mouseExited( MouseEvent e ) {
			// Restores the subclass's normal border and clears the tree's selection.
			drawBorder();
			tree.setSelectedHuman( null );
			tree.repaint();
		}

		public void mouseClicked( MouseEvent e ) {
            if ( e.getButton() == MouseEvent.BUTTON1 ) {
				// The editor may be unset if the parent chain was never read, so it is fetched
				// here; if the tree still has no editor, the click does nothing.
				if ( editor == null ) {
					updParentsInfo();
				}
				if ( editor != null ) {
                    editor.editHuman( component );
                }
            } else if ( e.getButton() == MouseEvent.BUTTON3 ) {
				// Shows the popup at the click point relative to the clicked component, which may
				// be one of the labels.
				menu.show( e.getComponent(), e.getX(), e.getY() );
			}
        }
    }

	private class MenuOnClick extends PopupMenu {
		/**
		 * Item texts come from the resource bundle at this path; a missing bundle or key throws
		 * MissingResourceException when the menu is built.
		 */
		MenuItem addChild = new MenuItem( ResourceBundle.getBundle( "drzefko2/main/Resource" ).getString( "Dodaj_dziecko" ) );
        MenuItem addPartner  = new MenuItem( ResourceBundle.getBundle( "drzefko2/main/Resource" ).getString( "Dodaj_partnera" ) );
        MenuItem addParents  = new MenuItem( ResourceBundle.getBundle( "drzefko2/main/Resource" ).getString( "Dodaj_rodziców" ) );
		MenuItem remMe = new MenuItem( ResourceBundle.getBundle( "drzefko2/main/Resource" ).getString( "Usuń_mnie" ) );

		public MenuOnClick() {
			addChild.addActionListener(
			    new ActionListener() {
				        public void actionPerformed( ActionEvent e ) {
                            component.addChild();
                        }
                    }
            );

			addPartner.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        component.addPartner();
                    }
                }
            );

			addParents.addActionListener(

				new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
                        component.addParents();
					}
				}
            );

			remMe.addActionListener(

				new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
                        component.remMe();
					}
				}
            );

			add( addChild );
			add( addPartner );
			add( addParents );

			addSeparator();

			add( remMe );

			// Runs before the subclass defaults are applied, so every item starts disabled until
			// defaultSetAdding calls setRoot.
			updItemsEnable();
		}

		public void updItemsEnable() {
            addChild.setEnabled(    getAddChild() );
            addPartner.setEnabled(  getAddPartner() );
            addParents.setEnabled(  getAddParents() );
			remMe.setEnabled(       getRemMe() );
		}
    }

	/**
	 * Overrides Component.getName, and setName below overrides Component.setName, so the AWT
	 * component name is the person's first name.
	 */
	public String getName() {
		return name;
	}

	public String getSurname() {
        return surname;
    }

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Returns true if the person has died, otherwise false.
     */
	public boolean isDeath() {
		if ( dateOfDie == null ) {
			return false;
		} else {
			return true;
		}
	}

	public Date getDateOfDie() {
		return dateOfDie;
	}

	public String getBiography() {
		return biography;
	}

    public void setName( String s ) {
		name = s;
		updTitle();
	}

	public void setSurname( String s ) {
        surname = s;
		updTitle();
	}

    public void setDateOfBirth( Date d ) {
		dateOfBirth = d;
	}

	public void setAlive() {
		dateOfDie = null;
	}

    public void setDateOfDie( Date d ) {
		dateOfDie = d;
	}

    public void setBiography( String s ) {
		biography = s;
	}

	private boolean getAddChild() {
		return addChild;
	}

	private boolean getAddPartner() {
		return addPartner;
	}

	private boolean getAddParents() {
		return addParents;
	}

	private boolean getRemMe() {
		return remMe;
	}

    protected void setAddChild( boolean b ) {
		addChild = b;
	}

	protected void setAddPartner( boolean b ) {
		addPartner = b;
	}

	/**
	 * A root can gain parents but cannot be removed, and a non-root is the reverse; menu must
	 * already exist because its items are refreshed here.
	 */
	public void setRoot( boolean b ) {
		addParents = b;
		remMe = !b;
		menu.updItemsEnable();
	}

	public void updParentsInfo() {
        // Each cast assumes this nesting; if the button is not yet in a Node inside a Generation
        // inside a Tree, this fails with a NullPointerException or ClassCastException.
        node = ( Node )getParent();
		gen = ( Generation )node.getParent();
		tree = ( Tree )gen.getParent();
        mainContainer = tree.getParent();
		editor = tree.getEditor();
	}

	protected Tree getTree() {
		return tree;
	}

    public Generation getGen() {
        return gen;
    }

    public Node getNode() {
        return node;
    }

    protected Container getMainContainer() {
        return mainContainer;
    }

    private JLabel 		nameLabel = new JLabel( );
	private JLabel 		surnameLabel = new JLabel( );

    public AbstractHuman() {
		name		= new String( "???" );
		surname		= new String( "???" );
		// Birth defaults to the epoch date new Date(0), and death to null, so a new person is
		// alive.
		dateOfBirth	= new Date( 0 );
		dateOfDie	= null;
		biography	= new String( "" );

		setBackground( Options.COLOR_BACK_AHUMAN );

        setEnabled( false );
		setPreferredSize( Options.SIZE_OF_AHUMAN );
		drawBorder();

		Font font = Options.FONT_MINIMALIST;
		setFont( font );
		setLayout( null );

		// With a null layout the labels are placed by hand, 6 pixels in from both sides: surname 8
		// pixels from the top, name 8 pixels above the bottom; for a height of 60 and font size
		// 12, the name's y is 60 - 12 - 8 = 40.
		surnameLabel.setBounds( 6, 8, Options.SIZE_OF_AHUMAN.width - 12, font.getSize() );
		surnameLabel.setFont( font );
		nameLabel.setBounds( 6, Options.SIZE_OF_AHUMAN.height - font.getSize() - 8, Options.SIZE_OF_AHUMAN.width - 12, font.getSize() );
		nameLabel.setFont( font );

		add( surnameLabel );
		add( nameLabel );

		updTitle();

        Adapter adapter = new Adapter();

        addMouseMotionListener( adapter );
		addMouseListener( adapter );

		// The labels cover much of the button, so they get the same adapter; otherwise hovering or
		// clicking on the text would not reach it.
		surnameLabel.addMouseListener( adapter );
		nameLabel.addMouseListener( adapter );

		surnameLabel.addMouseMotionListener( adapter );
		nameLabel.addMouseMotionListener( adapter );

		// The menu must exist before defaultSetAdding runs, because setRoot refreshes its items.
		menu = new MenuOnClick();

		defaultSetAdding();
		// An AWT popup must be added to a component before show, and the origin passed to show
		// must lie within this button's hierarchy, which holds for the labels.
		add( menu );
	}

	private void updTitle() {
		surnameLabel.setText( surname );
		surnameLabel.setToolTipText( surname );
		nameLabel.setText( name );
		nameLabel.setToolTipText( name );
	}

    /**
     * Copies the nodes into an array, so callers can keep iterating while nodes are removed from
     * the panel.
     */
    protected Node[] getNodesFromGen( Generation g ) {
		Node [] n = new Node[g.getNodeCount()];

        for ( int i = 0; i < g.getNodeCount(); i++ ) {
			n[i] = g.getNode( i );
		}

        return n;
	}

	/**
	 * Returns the index of the generation below this one, or -1 when this is the last; with 3
	 * generations and this one at index 2, index 3 is out of range, so the result is -1.
	 */
	protected int getNextGenIndex() {
		int i = tree.indexOf( gen );
		i++;

        if ( i < tree.getGenCount() ) {
			return i;
		} else {
			return -1;
		}
	}

    /**
     * Fills the cached references if they are missing, then revalidates the outer container and
     * repaints the tree; because the references are cached, this still works after the button has
     * been removed from its node.
     */
    protected void updUpContainers() {
        if ( mainContainer == null ) {
			updParentsInfo();
        }

		if ( mainContainer != null ) {
			mainContainer.validate();
        }

		tree.repaint();
	}

	/**
	 * Subclasses supply the initial menu flags, the normal border and the four menu operations.
	 */
	protected abstract void		defaultSetAdding();
    protected abstract void     drawBorder();
    protected abstract Member   addChild();
	protected abstract Partner  addPartner();
	protected abstract void		addParents();
	protected abstract void		remMe();
}
