/*
 * Main application window that holds one tree editor per tab and moves trees between those tabs
 * and XML files. Menu items and toolbar buttons built in initComponents forward to small handlers,
 * which delegate to newTree, treeFromFile and tree2File: the first two add a Workspace as the new
 * last tab, and the third writes the selected one. Reading and writing share one lazily built
 * validating DocumentBuilder, and writing also uses one lazily built Transformer. That Transformer
 * names a DTD in every file it writes, and Save As copies this DTD next to the saved file so the
 * parser can resolve it when the file is opened again. A right click on a tab records that tab's
 * index in the single TabMenu, whose copy and close actions then act on the recorded tab.
 */
package dalsavan.ui;

import dalsavan.container.Tree;
import dalsavan.main.Options;
import dalsavan.main.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Main frame that contains all of the program.
 *
 * Class lets many spaces fo editing signals and
 * containing tools to them
 */
public class FrameMain extends JFrame {

    /**
     * Tab popup menu, used to close or duplicate current tab
     */

    private class TabMenu extends PopupMenu {

        /**
         * Index of currently clicked tab
         */

        private int tabI;

        /**
         * Setting of tab index
         *
         * @param i
         */

        public void setTab(int i) {
            // Stores the index passed by tabbedPaneMouseClicked; both menu actions read it later,
            // so it always names the tab that was last right-clicked, which need not be the
            // selected tab.
            tabI = i;
        }

        /**
         * Basic constructor
         */

        public TabMenu() {

            //Set font
            setFont(Options.FONT_MINIMALIST);

            //Labels taken from Resource.properties file

            ResourceBundle res = ResourceBundle.getBundle("drzefko2/main/Resource");
            // Both labels come from the same bundle as the frame's menus; getString throws
            // MissingResourceException for an absent key, and that would happen while the tabMenu
            // field is initialised, before the frame exists.
            MenuItem mICopy = new MenuItem(res.getString("Kopiuj")), mIClose = new MenuItem(res.getString("Zamknij"));
            // Copy action: it works on the tab recorded in tabI rather than on the selected tab,
            // so right-clicking a background tab copies that background tab.
            mICopy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The copy goes through a document, so it shares nothing with the original.
                    try {
                        Workspace w = (Workspace) tabbedPane.getComponentAt(tabI);
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                        // saveTree2Doc fills the empty document, and tree2File uses the same
                        // method, so the copy is built from exactly what a save would write.
                        w.getTree().saveTree2Doc(doc);
                        // Only the name is carried over to the copy; this code passes nothing to
                        // setFile, so the copy is not tied to the original's path here.
                        Workspace copy = new Workspace(doc);
                        copy.setName(w.getName());
                        // Inserting at getTabCount() appends the copy; with three tabs open it
                        // goes to index 3, and that index is then selected.
                        int tabLoc = tabbedPane.getTabCount();
                        tabbedPane.insertTab(copy.getName(), null, copy.getWorkPane(), "", tabLoc);
                        tabbedPane.setSelectedIndex(tabLoc);
                    } catch (ParserConfigurationException | Tree.TransformException ex) {
                        // Every call that can throw runs before insertTab, so a failure shows the
                        // exception text and adds no tab.
                        JOptionPane.showMessageDialog(FrameMain.this, ex.toString());
                    }
                }
            });
            // Close action: removes the tab at the index recorded by the last right click on a tab
            // header.
            mIClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tabbedPane.remove(tabI);
                }
            });
            // The menu order is copy, a separator, then close.
            add(mICopy);
            addSeparator();
            add(mIClose);
        }
    }

    /**
     * The only instance of tab menu
     */

    private TabMenu tabMenu = new TabMenu();

    /**
     * The last accessed directory for the user (to open or to save signal)
     */

    File lastPath = Options.FIRST_LOC_PATH;

    /**
     * Counts how many empty trees were created
     */
    int count = 1;

    /**
     * Deklarations
     */
    private JButton butNew;
    private JButton butOpen;
    private JButton butRedo;
    private JButton butSave;
    private JButton butSearch;
    private JButton butSelect;
    private JButton butUndo;
    private JButton butZoomIn;
    private JButton butZoomOut;
    private JComboBox comboZoom;
    private JMenu mEdit;
    private JMenu mFIle;
    private JMenu mHelp;
    private JMenuItem mIAbout;
    private JMenuItem mIExit;
    private JMenuItem mIHelpContents;
    private JMenuItem mINew;
    private JMenuItem mIOpen;
    private JMenuItem mIOptions;
    private JMenuItem mIRedo;
    private JMenuItem mISave;
    private JMenuItem mISaveAs;
    private JMenuItem mIStatistics;
    private JMenuItem mITree2Print;
    private JMenuItem mITutorial;
    private JMenuItem mIUndo;
    private JRadioButtonMenuItem mRadioEdit;
    private JRadioButtonMenuItem mRadioZoomIn;
    private JRadioButtonMenuItem mRadioZoomOut;
    private JMenu mTools;
    private JMenuBar menu;
    private JSeparator sepBut1;
    private JSeparator sepBut2;
    private JSeparator sepM11;
    private JSeparator sepM12;
    private JSeparator sepM21;
    private JSeparator sepM31;
    private JSeparator sepM32;
    private JSeparator sepM41;
    private JTabbedPane tabbedPane;
    private JToolBar toolBar;

    /**
     * Creates new form FrameMain
     */
    public FrameMain() {
        // initComponents creates tabbedPane, so it must run before the tab menu is attached to it
        // below.
        initComponents();

        // This runs after the pack() call at the end of initComponents, so the fixed size from
        // Options replaces the packed preferred size.
        setSize(Options.SIZE_OF_FRAME);

        //Tabmenu must be invoked as a tabbed pane child
        tabbedPane.add(tabMenu);

    }

    /**
     * Creates new tree without any content
     */

    public void newTree() {
        // The name is the bundle text plus a counter that starts at 1 and post-increments, so
        // successive new trees get suffixes 1, 2, 3 and so on; closing a tab does not give its
        // number back.
        Workspace w = new Workspace(ResourceBundle.getBundle("drzefko2/main/Resource").getString("drzewo_") + count++);
        // These are the same append-and-select steps used by the copy action and treeFromFile: a
        // new tab always goes last and becomes the current tab.
        int tabLoc = tabbedPane.getTabCount();
        tabbedPane.insertTab(w.getName(), null, w.getWorkPane(), "", tabLoc);
        tabbedPane.setSelectedIndex(tabLoc);
    }

    /**
     * Transforms XML in selected file into tree editor
     */

    DocumentBuilder builder;

    @SneakyThrows
    public void treeFromFile(File f) {

        // builder is shared with tree2File; whichever of the two methods runs first creates it
        // with these settings, and every later call reuses it.
        if (builder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation against the document's DTD is switched on.
            // setIgnoringElementContentWhitespace drops whitespace between elements only where a
            // validating parser knows the DTD's element content, so the two settings work
            // together.
            factory.setValidating(true);
            factory.setIgnoringElementContentWhitespace(true);
            try {
                // These two SAX features stop the parser from expanding external general and
                // parameter entities; a parser that does not support one of them makes setFeature
                // throw ParserConfigurationException, which is caught below.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder = factory.newDocumentBuilder();
                // The handler rethrows warnings, errors and fatal errors alike, so any validation
                // problem, not just malformed XML, aborts parse with a SAXParseException that
                // reaches the SAXException catch below.
                builder.setErrorHandler(new ErrorHandler() {
                    public void error(SAXParseException sAXParseException) throws SAXException {
                        throw sAXParseException;
                    }

                    public void fatalError(SAXParseException sAXParseException) throws SAXException {
                        throw sAXParseException;
                    }

                    public void warning(SAXParseException sAXParseException) throws SAXException {
                        throw sAXParseException;
                    }
                });
            } catch (ParserConfigurationException e) {
                //TODO: handle this exception later
            }
        }

        try {
            // The parsed document becomes a Workspace; setFile records the path so that a later
            // plain Save, which calls tree2File(null), writes back to this same file.
            Workspace w = new Workspace(builder.parse(f));
            w.setFile(f);
            int tabLoc = tabbedPane.getTabCount();
            tabbedPane.insertTab(w.getName(), null, w.getWorkPane(), "", tabLoc);
            tabbedPane.setSelectedIndex(tabLoc);
        } catch (IOException e) {
            // Each failure shows a message and adds no tab, because insertTab comes after every
            // call that can throw.
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
        } catch (SAXException e) {
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
        } catch (Tree.TransformException e) {
            // toString is used here, as in the copy action, so the dialog also shows the
            // exception's class name and not only its message.
            JOptionPane.showMessageDialog(this,e.toString());
        }


    }

    /**
     * Actualise signal in temporary variable and saves it in selected file in XML form
     *
     * @param f File to save, if it's null it will be overwritten
     */

    @SneakyThrows
    public void tree2File(File f) {

        // This is the same builder setup as in treeFromFile; here a configuration failure returns
        // without saving anything.
        if (builder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(true);
            factory.setIgnoringElementContentWhitespace(true);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder = factory.newDocumentBuilder();
                builder.setErrorHandler(new ErrorHandler() {
                    public void error(SAXParseException sAXParseException) throws SAXException {
                        throw sAXParseException;
                    }

                    public void fatalError(SAXParseException sAXParseException) throws SAXException {
                        throw sAXParseException;
                    }

                    public void warning(SAXParseException sAXParseException) throws SAXException {
                        throw sAXParseException;
                    }
                });
            } catch (ParserConfigurationException e) {
                return;
            }
        }

        // transformer is created once and reused, so its output properties are set only on this
        // first creation.
        if (transformer == null)
            try {

                transformer = TransformerFactory.newInstance().newTransformer();

                //Results will take multiple lines
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // Every saved file declares the relative system DOCTYPE "drzefko.dtd", which a
                // validating parser resolves against the file's own location; this is why
                // mISaveAsActionPerformed copies the DTD into the save directory.
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "drzefko.dtd");

            } catch (TransformerConfigurationException e) {
                return;
            }

        //Save signal in to file

        try {

            Workspace w = (Workspace) tabbedPane.getSelectedComponent();
            // With every tab closed there is nothing to save.
            if (w == null) return;

            {
                // An explicit f wins. With f null, the workspace's own file is used, and a
                // workspace with no file is sent to Save As, which picks a file and calls this
                // method again with a non-null f, so the recursion is never more than one level
                // deep.
                if (f == null) {
                    if (w.getFile() == null) {
                        mISaveAsActionPerformed(null);
                        return;
                    }
                    else
                        f = w.getFile();
                }

            }

            // A fresh document is built for each save, so nothing from an earlier save carries
            // over into the output.
            Document doc = builder.newDocument();
            w.getTree().saveTree2Doc(doc);
            // StreamResult on a File writes to that file, replacing any content it had before.
            transformer.transform(new DOMSource(doc), new StreamResult(f));

            // setFile runs only after transform has succeeded, so a failed Save As leaves the
            // workspace's earlier file association in place.
            w.setFile(f);

            // The title is refreshed from getName after setFile, so the tab shows whatever name
            // the workspace reports once its file is attached.
            tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), w.getName());

        } catch (TransformerException e) {
            // Only TransformerException is caught here; other checked exceptions pass through
            // because of @SneakyThrows.
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
        }

    }


    /**
     * Transformer for tree,
     * lazily initialised in "tree2File" function
     */

    Transformer transformer;

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created first, and then they are configured and added in toolbar, tab
        // pane and menu bar order.
        toolBar = new JToolBar();
        butNew = new JButton();
        butOpen = new JButton();
        butSave = new JButton();
        sepBut1 = new JSeparator();
        butUndo = new JButton();
        butRedo = new JButton();
        butSearch = new JButton();
        sepBut2 = new JSeparator();
        butSelect = new JButton();
        butZoomIn = new JButton();
        butZoomOut = new JButton();
        comboZoom = new JComboBox();
        tabbedPane = new JTabbedPane();
        menu = new JMenuBar();
        mFIle = new JMenu();
        mINew = new JMenuItem();
        mIOpen = new JMenuItem();
        sepM11 = new JSeparator();
        mISaveAs = new JMenuItem();
        mISave = new JMenuItem();
        sepM12 = new JSeparator();
        mIExit = new JMenuItem();
        mEdit = new JMenu();
        mIUndo = new JMenuItem();
        mIRedo = new JMenuItem();
        sepM21 = new JSeparator();
        mRadioZoomIn = new JRadioButtonMenuItem();
        mRadioZoomOut = new JRadioButtonMenuItem();
        mRadioEdit = new JRadioButtonMenuItem();
        mTools = new JMenu();
        sepM31 = new JSeparator();
        mITree2Print = new JMenuItem();
        mIStatistics = new JMenuItem();
        sepM32 = new JSeparator();
        mIOptions = new JMenuItem();
        mHelp = new JMenu();
        mIHelpContents = new JMenuItem();
        mITutorial = new JMenuItem();
        sepM41 = new JSeparator();
        mIAbout = new JMenuItem();

        // EXIT_ON_CLOSE ends the program after the window listener below has run;
        // formWindowClosing has no statements, so nothing can stop the window from closing.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("drzefko");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Icons are loaded from the classpath by absolute resource path, so they are found the
        // same way from a jar and from a directory.
        butNew.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/new.gif")));
        // The New, Open and Save buttons forward to the same handlers as their File menu items, so
        // the button and the menu item behave identically.
        butNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butNewActionPerformed(evt);
            }
        });
        toolBar.add(butNew);

        butOpen.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/open.gif")));
        butOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butOpenActionPerformed(evt);
            }
        });
        toolBar.add(butOpen);

        butSave.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/save.gif")));
        butSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butSaveActionPerformed(evt);
            }
        });
        toolBar.add(butSave);

        // The vertical separators are capped at 10 pixels wide so the toolbar layout does not
        // stretch them.
        sepBut1.setOrientation(SwingConstants.VERTICAL);
        sepBut1.setMaximumSize(new Dimension(10, 32767));
        toolBar.add(sepBut1);

        butUndo.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/undo.gif")));
        toolBar.add(butUndo);

        butRedo.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/redo.gif")));
        toolBar.add(butRedo);

        butSearch.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/search.gif")));
        toolBar.add(butSearch);

        sepBut2.setOrientation(SwingConstants.VERTICAL);
        sepBut2.setMaximumSize(new Dimension(10, 32767));
        toolBar.add(sepBut2);

        butSelect.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/select.gif")));
        toolBar.add(butSelect);

        butZoomIn.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/zoom-in.gif")));
        toolBar.add(butZoomIn);

        butZoomOut.setIcon(new ImageIcon(getClass().getResource("/dalsavan/data/icons/zoom-out.gif")));
        toolBar.add(butZoomOut);

        // The box is editable, so a user can type a value other than the five presets; index 1
        // preselects "100%".
        comboZoom.setEditable(true);
        comboZoom.setModel(new DefaultComboBoxModel(new String[]{"200%", "100%", "75%", "50%", "25%"}));
        comboZoom.setSelectedItem(comboZoom.getItemAt(1));
        comboZoom.setMaximumSize(new Dimension(80, 32767));
        toolBar.add(comboZoom);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        // Clicks on the tab pane go to tabbedPaneMouseClicked, which opens the tab menu only on a
        // right click over a tab header.
        tabbedPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                tabbedPaneMouseClicked(evt);
            }
        });
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        // Each mnemonic is the first character of a separate "m_" bundle entry, and each label
        // comes from its own entry, so the mnemonic and the label are localized independently.
        mFIle.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Plik").charAt(0));
        mFIle.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Plik"));

        mINew.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Nowe_drzewo").charAt(0));
        mINew.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Nowe_drzewo"));
        mINew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mINewActionPerformed(evt);
            }
        });
        mFIle.add(mINew);

        mIOpen.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Otwórz...").charAt(0));
        mIOpen.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Otwórz..."));
        mIOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mIOpenActionPerformed(evt);
            }
        });
        mFIle.add(mIOpen);
        mFIle.add(sepM11);

        mISaveAs.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Zapisz_jako...").charAt(0));
        mISaveAs.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Zapisz_jako..."));
        mISaveAs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mISaveAsActionPerformed(evt);
            }
        });
        mFIle.add(mISaveAs);

        mISave.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Zapisz").charAt(0));
        mISave.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Zapisz"));
        mISave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mISaveActionPerformed(evt);
            }
        });
        mFIle.add(mISave);
        mFIle.add(sepM12);

        mIExit.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Zakończ").charAt(0));
        mIExit.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Zakończ"));
        mIExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mIExitActionPerformed(evt);
            }
        });
        mFIle.add(mIExit);

        menu.add(mFIle);

        mEdit.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Edycja").charAt(0));
        mEdit.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Edycja"));

        mIUndo.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Cofnij").charAt(0));
        mIUndo.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Cofnij"));
        mEdit.add(mIUndo);

        mIRedo.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Ponów").charAt(0));
        mIRedo.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Ponów"));
        mEdit.add(mIRedo);
        mEdit.add(sepM21);

        mRadioZoomIn.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Powiększenie").charAt(0));
        mRadioZoomIn.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Powiększenie"));
        mEdit.add(mRadioZoomIn);

        mRadioZoomOut.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Pomniejszenie").charAt(0));
        mRadioZoomOut.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Pomniejszenie"));
        mEdit.add(mRadioZoomOut);

        mRadioEdit.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Tryb_edycji").charAt(0));
        // Edit mode is the radio item selected at start.
        mRadioEdit.setSelected(true);
        mRadioEdit.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Tryb_edycji"));
        mEdit.add(mRadioEdit);

        menu.add(mEdit);

        mTools.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Narzędzia").charAt(0));
        mTools.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Narzędzia"));
        mTools.add(sepM31);

        mITree2Print.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Drzewo_do_wydruku...").charAt(0));
        mITree2Print.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Drzewo_do_wydruku..."));
        mTools.add(mITree2Print);

        mIStatistics.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Statystyki...").charAt(0));
        mIStatistics.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Statystyki..."));
        mTools.add(mIStatistics);
        mTools.add(sepM32);

        mIOptions.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Ustawienia...").charAt(0));
        mIOptions.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Ustawienia..."));
        mTools.add(mIOptions);

        menu.add(mTools);

        mHelp.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Pomoc").charAt(0));
        mHelp.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Pomoc"));

        mIHelpContents.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Temat_pomocy").charAt(0));
        mIHelpContents.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Temat_pomocy"));
        mHelp.add(mIHelpContents);

        mITutorial.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_Przewodnik").charAt(0));
        mITutorial.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Przewodnik"));
        mHelp.add(mITutorial);
        mHelp.add(sepM41);

        mIAbout.setMnemonic(ResourceBundle.getBundle("drzefko2/main/Resource").getString("m_drzefko_-_Informacje...").charAt(0));
        mIAbout.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("drzefko_-_Informacje..."));
        mHelp.add(mIAbout);

        menu.add(mHelp);

        setJMenuBar(menu);

        // pack runs last, after the menu bar is set, so the preferred size it computes includes
        // the toolbar, the tab pane and the menu bar.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Called from the window listener just before EXIT_ON_CLOSE ends the program; with an empty
     * body, closing goes ahead without prompting.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing

        //TODO: Dodać pytania o zapis plików
    }//GEN-LAST:event_formWindowClosing

    /**
     * Only a right click (BUTTON3) is handled. The loop finds the first tab whose header bounds
     * contain the click point; for example, a right click on the third header stores index 2.
     * Clicks on the content area or on an empty part of the strip do nothing.
     */
    private void tabbedPaneMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tabbedPaneMouseClicked
        if (evt.getButton() == MouseEvent.BUTTON3)

            for (int i = 0; i < tabbedPane.getTabCount(); i++)

                if (tabbedPane.getBoundsAt(i).contains(evt.getPoint())) {
                    // The menu opens at the click coordinates relative to tabbedPane, which became
                    // its parent in the constructor.
                    tabMenu.show(tabbedPane, evt.getX(), evt.getY());
                    tabMenu.setTab(i);
                    return;
                }
    }//GEN-LAST:event_tabbedPaneMouseClicked

    /**
     * Ends the JVM at once with status 0; open trees are not saved.
     */
    private void mIExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mIExitActionPerformed

        //TODO: Dodać zamykanie plików

        System.exit(0);
    }//GEN-LAST:event_mIExitActionPerformed

    /**
     * The toolbar Save button has the same effect as the Save menu item.
     */
    private void butSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butSaveActionPerformed
        mISaveActionPerformed(evt);
    }//GEN-LAST:event_butSaveActionPerformed

    /**
     * Passing null lets tree2File pick the workspace's own file, or fall back to Save As when the
     * workspace has none.
     */
    private void mISaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mISaveActionPerformed
        tree2File(null);
    }//GEN-LAST:event_mISaveActionPerformed

    /**
     * tree2File also calls this method, with a null event; the event is never read, so that call
     * is fine. With no tab open there is nothing to save, so no dialog appears.
     */
    private void mISaveAsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mISaveAsActionPerformed

        if (tabbedPane.getSelectedComponent() == null) return;
        // The dialog starts in lastPath, the directory last used by Open or Save As.
        JFileChooser chooser = new JFileChooser(lastPath);

        //Suggest filename to output
        chooser.setSelectedFile(new File(((Workspace) tabbedPane.getSelectedComponent()).getName()));

        // Only the file name is lowercased before the comparison, so a match requires
        // FILES_EXTENSION to be in lower case; directories stay visible so the user can navigate.
        chooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return (f.isDirectory() || f.getName().toLowerCase().endsWith(Options.FILES_EXTENSION));
            }

            @Override
            public String getDescription() {
                return Options.FILE_T_DESCRIPTION;
            }
        });


        // Cancel returns before anything is written and leaves lastPath unchanged. After approval,
        // the extension is added only when the active filter is this one, checked by its
        // description: "tree" becomes "tree" followed by FILES_EXTENSION, while a name chosen
        // under the all-files filter is kept exactly as typed.
        int r = chooser.showSaveDialog(this);
        if (r != JFileChooser.APPROVE_OPTION) {
            return;
        }

        //Adding a proper ending
        if (chooser.getFileFilter().getDescription().equals(Options.FILE_T_DESCRIPTION))
            if (!chooser.getSelectedFile().getName().toLowerCase().endsWith(Options.FILES_EXTENSION))
                chooser.setSelectedFile(new File(chooser.getSelectedFile().getPath() + Options.FILES_EXTENSION));

        //Save signal and adapt DTD file
        tree2File(chooser.getSelectedFile());

        //Adapt DTD file
        try {


            // The DTD goes into the chooser's current directory, where the saved file normally
            // lies, so the relative DOCTYPE written by tree2File resolves on reopening; this copy
            // runs even when tree2File returned without writing.
            File dtdLocalFile = new File(chooser.getCurrentDirectory().toString() + "/drzefko.dtd");
            // createNewFile returns false without error when the file already exists; the output
            // stream below truncates and rewrites the file in either case.
            dtdLocalFile.createNewFile();
            // The bundled DTD is read as a resource stream, so it is found in a jar too.
            try (InputStream in = getClass().getResourceAsStream("/dalsavan/data/drzefko.dtd"); //in
                 FileOutputStream out = new FileOutputStream(dtdLocalFile)) { //out
                //transfer
                in.transferTo(out);
            }

        } catch (IOException e) {
            // A failed copy shows a message, but the steps after it still run, so lastPath is
            // updated anyway.
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
        }

        // The directory is remembered so the next Open or Save As dialog starts there.
        lastPath = chooser.getCurrentDirectory();
    }//GEN-LAST:event_mISaveAsActionPerformed

    /**
     * The toolbar Open button has the same effect as the Open menu item.
     */
    private void butOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butOpenActionPerformed
        mIOpenActionPerformed(evt);
    }//GEN-LAST:event_butOpenActionPerformed

    private void mIOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mIOpenActionPerformed

        // This dialog uses the same filter as Save As, so the two dialogs list the same files.
        JFileChooser chooser = new JFileChooser(lastPath);

        chooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return (f.isDirectory() || f.getName().toLowerCase().endsWith(Options.FILES_EXTENSION));
            }

            @Override
            public String getDescription() {
                return Options.FILE_T_DESCRIPTION;
            }
        });


        // Cancel returns before any state changes.
        int r = chooser.showOpenDialog(this);
        if (r != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // lastPath is updated before parsing, so it moves to the chosen directory even when the
        // file then fails to load.
        lastPath = chooser.getCurrentDirectory();

        // treeFromFile shows its own message on a failure and adds a tab only on success.
        treeFromFile(chooser.getSelectedFile());
    }//GEN-LAST:event_mIOpenActionPerformed

    /**
     * The toolbar New button has the same effect as the New menu item.
     */
    private void butNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butNewActionPerformed
        mINewActionPerformed(evt);
    }//GEN-LAST:event_butNewActionPerformed

    private void mINewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mINewActionPerformed
        // Each call adds another numbered empty tree as the last tab.
        newTree();
    }//GEN-LAST:event_mINewActionPerformed
}
