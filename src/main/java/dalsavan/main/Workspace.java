/*
 * Builds one tab's panel: the tree sits in a scroll pane in the center, and an editor with a
 * preview below it sits on the east side. Both constructors create the Tree, either empty or from
 * an XML Document, and then call initComponents. That method connects the preview, editor, tree
 * and scroll viewport and starts the preview's own thread. The Document constructor leaves name
 * null until setName or setFile is called.
 */
package dalsavan.main;

import dalsavan.container.Tree;
import dalsavan.ui.PanelEditor;
import dalsavan.ui.PanelPreview;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

/**
 * Okno na drzewo wraz z podlaczonym podgladem i panelem edycji
 */
public class Workspace extends JPanel {

    private String name;
    private File file;
    private Workspace workPane;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        name = newName;
    }

    public File getFile() {
        return file;
    }

    /**
     * newFile must be non-null. Only the last extension is cut, so "a.b.xml" gives "a.b" and a
     * name with no dot is kept whole.
     */
    public void setFile(File newFile) {
        file = newFile;

        // nazwa to nazwa pliku bez rozszerzenia
        int iOfDot = newFile.getName().lastIndexOf('.');
        if (iOfDot == -1) {
            name = newFile.getName();
        } else {
            name = newFile.getName().substring(0, iOfDot);
        }
    }

    private JPanel panelRight = new JPanel();
    private JScrollPane sTree = new JScrollPane();
    private PanelEditor panelEditor = new PanelEditor();
    private PanelPreview panelPreview = new PanelPreview();
    private Tree tree;

    public Workspace getWorkPane() {
        return workPane;
    }

    public Tree getTree() {
        return tree;
    }

    /**
     * @param title nazwa zakladki
     */
    public Workspace(String title) {
        // initComponents lays out through workPane, so it must be set before that call.
        workPane = this;
        name = title;
        tree = new Tree();

        initComponents();
    }

    /**
     * Tworzy drzewo z dokumentu xml
     */
    public Workspace(Document doc) throws Tree.TransformException {
        workPane = this;
        tree = new Tree(doc);

        initComponents();
    }

    private void initComponents() {
        // tree must already exist here, which is why each constructor assigns it before calling
        // initComponents.
        panelPreview.setObserver(tree);
        tree.setEditor(panelEditor);

        workPane.setLayout(new BorderLayout());
        panelRight.setLayout(new BorderLayout());
        panelRight.add(panelPreview, "South");
        panelRight.add(panelEditor, "Center");
        sTree.setViewportView(tree);
        tree.setViewport(sTree.getViewport());
        workPane.add(panelRight, "East");
        workPane.add(sTree, "Center");

        // watek odswiezajacy podglad
        Thread prevThread = new Thread(panelPreview);
        // Each Workspace starts its own thread running panelPreview.
        prevThread.setPriority(Thread.MIN_PRIORITY);
        prevThread.start();
    }
}
