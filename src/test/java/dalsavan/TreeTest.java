/*
 * Exercises one Workspace inside a frame: adding and removing persons through their popup menus,
 * editing a person, hover highlighting of borders and arrows, dragging the view, the preview
 * image, and rejecting bad XML. Its static helpers, also used by FrameMainTest, read private
 * fields by reflection, fire menu entries by calling their first listener, and flatten a tree into
 * one string per person so whole trees can be compared. The arrow checks paint the tree into an
 * image and count the pixels of one colour.
 */
package dalsavan;

import static org.junit.jupiter.api.Assertions.*;

import dalsavan.container.AbstractHuman;
import dalsavan.container.Generation;
import dalsavan.container.Member;
import dalsavan.container.Node;
import dalsavan.container.Partner;
import dalsavan.container.Tree;
import dalsavan.main.Options;
import dalsavan.main.Workspace;
import dalsavan.ui.PanelEditor;
import dalsavan.ui.PanelPreview;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.LineBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The person menu, the editor, hover, arrows, drag and preview of one Workspace. */
class TreeTest {
    /**
     * Positions of the entries in a person's popup menu.
     */
    static final int CHILD = 0, PARTNER = 1, PARENTS = 2, REMOVE = 4;

    /**
     * Each test places its Workspace in this frame, which is disposed afterwards.
     */
    private final JFrame frame = new JFrame();

    @AfterEach
    void dispose() {
        frame.dispose();
    }

    static Object field(Object o, String name) throws Exception {
        // Searches the class's declared fields and then its superclasses' fields, so inherited
        // private fields are found. A name found nowhere ends in a NullPointerException once the
        // search passes Object.
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    static MenuItem item(AbstractHuman h, int i) throws Exception {
        // Reads the person's private PopupMenu field named menu.
        return ((PopupMenu) field(h, "menu")).getItem(i);
    }

    /** Fires an entry of the person menu as a click on it does. */
    static void menu(AbstractHuman h, int i) throws Exception {
        MenuItem m = item(h, i);
        // Checking enabled first makes a disabled entry fail the test instead of being fired
        // anyway.
        assertTrue(m.isEnabled());
        m.getActionListeners()[0].actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, ""));
    }

    static AbstractHuman human(Tree t, int gen, int node, int i) {
        // Component 0 of a node is its member, and later components are its partners.
        return (AbstractHuman) t.getGen(gen).getNode(node).getComponent(i);
    }

    /** Every person of the tree, generation by generation, with its indices and data. */
    static List<String> describe(Tree t) {
        List<String> l = new ArrayList<>();
        for (int g = 0; g < t.getGenCount(); g++) {
            Generation gen = t.getGen(g);
            for (int n = 0; n < gen.getNodeCount(); n++) {
                Node node = gen.getNode(n);
                for (int i = 0; i < node.getComponentCount(); i++) {
                    AbstractHuman h = (AbstractHuman) node.getComponent(i);
                    // Each line reads generation/node, class, parent index or generation index,
                    // name, surname, birth date, death date or -, and biography.
                    l.add(g + "/" + n + " " + h.getClass().getSimpleName() + " "
                            + (h instanceof Member ? ((Member) h).getIndexOfParent() : ((Partner) h).getIndexInGen())
                            + " " + h.getName() + " " + h.getSurname() + " " + Options.DATE_FORMAT.format(h.getDateOfBirth())
                            + " " + (h.isDeath() ? Options.DATE_FORMAT.format(h.getDateOfDie()) : "-") + " " + h.getBiography());
                }
            }
        }
        return l;
    }

    private Workspace workspace() {
        Workspace w = new Workspace("t");
        frame.add(w);
        // pack creates the components before setSize fixes 400 by 300, and validate lays out the
        // tree, so sizes and positions are real when painting or dragging.
        frame.pack();
        frame.setSize(400, 300);
        frame.validate();
        return w;
    }

    private static void mouse(java.awt.Component c, int id, int x, int y) {
        // Drag events carry BUTTON1_DOWN_MASK, and the screen coordinates equal x and y, so the
        // tree's drag listener reads them unchanged.
        c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                x, y, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void addingPartnersChildrenAndParentsKeepsTheIndices() throws Exception {
        Tree t = workspace().getTree();
        AbstractHuman root = human(t, 0, 0, 0);

        menu(root, CHILD);          // root gets partner 0 and child A
        menu(root, PARTNER);        // partner 1
        menu(human(t, 0, 0, 2), CHILD);   // child B of partner 1
        AbstractHuman a = human(t, 1, 0, 0), b = human(t, 1, 1, 0);
        menu(a, CHILD);             // A's partner 0, child C
        menu(b, CHILD);             // B's partner 1, child D
        // Expected: B's partner has index 1 in generation 1, D points to it with 1, C points to
        // A's partner with 0, and B points to the root's partner 1.
        assertEquals(List.of(1, 1, 0, 1), List.of(((Partner) human(t, 1, 1, 1)).getIndexInGen(), ((Member) human(t, 2, 1, 0)).getIndexOfParent(),
                ((Member) human(t, 2, 0, 0)).getIndexOfParent(), ((Member) b).getIndexOfParent()));

        menu(a, PARTNER);           // A's new partner 1 pushes B's partner and D's parent index to 2
        assertEquals(1, ((Partner) human(t, 1, 0, 2)).getIndexInGen());
        assertEquals(2, ((Partner) human(t, 1, 1, 1)).getIndexInGen());
        assertEquals(2, ((Member) human(t, 2, 1, 0)).getIndexOfParent());
        assertEquals(0, ((Member) human(t, 2, 0, 0)).getIndexOfParent());

        assertFalse(item(root, REMOVE).isEnabled());
        assertFalse(item(a, PARENTS).isEnabled());
        // Adding parents to the root makes a new top generation, so there are four. The new
        // partner gets index 0 and the root points to it; afterwards only the top member can add
        // parents, and the old root becomes removable.
        menu(root, PARENTS);
        assertEquals(4, t.getGenCount());
        AbstractHuman top = human(t, 0, 0, 0);
        assertEquals(0, ((Partner) human(t, 0, 0, 1)).getIndexInGen());
        assertEquals(0, ((Member) root).getIndexOfParent());
        assertTrue(item(top, PARENTS).isEnabled());
        assertFalse(item(top, REMOVE).isEnabled());
        assertFalse(item(root, PARENTS).isEnabled());
        assertTrue(item(root, REMOVE).isEnabled());
    }

    @Test
    void removingTakesPartnersAndDescendantsAndEmptyGenerations() throws Exception {
        Tree t = workspace().getTree();
        AbstractHuman root = human(t, 0, 0, 0);
        menu(root, CHILD);
        menu(root, CHILD);
        AbstractHuman a = human(t, 1, 0, 0), b = human(t, 1, 1, 0);
        menu(a, CHILD);
        menu(a, PARTNER);
        menu(b, CHILD);

        // Removing A takes its partners and its child, so only B remains in generation 1 and only
        // B's child remains in generation 2.
        menu(a, REMOVE);
        assertEquals(List.of(b), List.of(human(t, 1, 0, 0)));
        assertEquals(1, t.getGen(1).getNodeCount());
        assertEquals(1, t.getGen(2).getNodeCount());
        assertEquals(3, t.getGenCount());

        // Removing B empties generations 1 and 2, which are dropped; the root node keeps the root
        // and one partner.
        menu(b, REMOVE);
        assertEquals(1, t.getGenCount());
        assertEquals(2, t.getGen(0).getNode(0).getComponentCount());

        // A partner can be removed on its own, which leaves the root alone.
        menu(human(t, 0, 0, 1), REMOVE);
        assertEquals(1, t.getGen(0).getNode(0).getComponentCount());
    }

    @Test
    void editorWritesIntoThePersonAndRevertsWrongDates() throws Exception {
        Workspace w = workspace();
        AbstractHuman h = human(w.getTree(), 0, 0, 0);
        // A click on a person loads it into the tree's editor.
        mouse(h, MouseEvent.MOUSE_CLICKED, 5, 5);
        PanelEditor e = w.getTree().getEditor();
        assertEquals("???", ((JTextField) field(e, "textName")).getText());

        ((JTextField) field(e, "textName")).setText("Jan");
        ((JTextField) field(e, "textSurname")).setText("Kowalski");
        ((JTextField) field(e, "textDateBirth")).setText("1950-02-03");
        ((AbstractButton) field(e, "checkDie")).doClick();
        ((JTextField) field(e, "textDateDie")).setText("2001-04-05");
        ((JTextArea) field(e, "textAreaBiography")).setText("Rolnik");
        ((AbstractButton) field(e, "butSave")).doClick();
        // Saving writes every field into the person and updates its surname label.
        assertEquals(List.of("0/0 Member 0 Jan Kowalski 1950-02-03 2001-04-05 Rolnik"), describe(w.getTree()));
        assertEquals("Kowalski", ((JLabel) field(h, "surnameLabel")).getText());

        ((JTextField) field(e, "textDateBirth")).setText("1950-02-30");
        ((JTextField) field(e, "textDateDie")).setText("1940-01-01");
        ((AbstractButton) field(e, "butSave")).doClick();
        assertEquals("1950-02-03", ((JTextField) field(e, "textDateBirth")).getText());
        assertEquals("2001-04-05", ((JTextField) field(e, "textDateDie")).getText());
        assertEquals(List.of("0/0 Member 0 Jan Kowalski 1950-02-03 2001-04-05 Rolnik"), describe(w.getTree()));

        // The age counts whole years by the calendar: a birthday reached, then one a day ahead.
        ((JTextField) field(e, "textDateBirth")).setText("1973-01-01");
        ((JTextField) field(e, "textDateDie")).setText("1976-01-01");
        ((AbstractButton) field(e, "butSave")).doClick();
        // From 1973-01-01 to 1976-01-01 gives 3 years, and one day less gives 2.
        assertEquals("3", ((JTextField) field(e, "textYears")).getText());
        ((JTextField) field(e, "textDateDie")).setText("1975-12-31");
        ((AbstractButton) field(e, "butSave")).doClick();
        assertEquals("2", ((JTextField) field(e, "textYears")).getText());
    }

    private static int count(Tree t, java.awt.Color c) {
        // Paints the whole tree, with its children and arrows, into an RGB image and counts the
        // pixels of exactly the given colour. The tests compare the count with LENGTH_ARROW so
        // that a few stray pixels do not count as an arrow.
        BufferedImage img = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB);
        t.paint(img.getGraphics());
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if (img.getRGB(x, y) == c.getRGB()) n++;
        return n;
    }

    @Test
    void hoverMarksThePersonAndItsArrows() throws Exception {
        Workspace w = workspace();
        Tree t = w.getTree();
        AbstractHuman root = human(t, 0, 0, 0);
        menu(root, CHILD);
        // Validation lays out the new child before painting.
        frame.validate();
        AbstractHuman child = human(t, 1, 0, 0);
        // With nobody hovered, the arrows use the plain colour.
        assertTrue(count(t, Options.COLOR_ARROW) > Options.LENGTH_ARROW);
        assertEquals(0, count(t, Options.COLOR_ARROW_BEFORE));

        // Entering the child selects it, so its border takes the selected colour and its incoming
        // arrow takes COLOR_ARROW_BEFORE.
        mouse(child, MouseEvent.MOUSE_ENTERED, 5, 5);
        assertEquals(Options.COLOR_BORDER_SELECTED, ((LineBorder) child.getBorder()).getLineColor());
        assertTrue(count(t, Options.COLOR_ARROW_BEFORE) > Options.LENGTH_ARROW);
        assertEquals(0, count(t, Options.COLOR_ARROW_AFTER));

        mouse(child, MouseEvent.MOUSE_EXITED, 5, 5);
        // Hovering the root, a parent, colours the arrows to its children with COLOR_ARROW_AFTER
        // instead.
        mouse(root, MouseEvent.MOUSE_ENTERED, 5, 5);
        assertTrue(count(t, Options.COLOR_ARROW_AFTER) > Options.LENGTH_ARROW);
        assertEquals(0, count(t, Options.COLOR_ARROW_BEFORE));
        // Leaving resets the border to the member colour and the arrows to plain.
        mouse(root, MouseEvent.MOUSE_EXITED, 5, 5);
        assertEquals(Options.COLOR_BORDER_MEMBER, ((LineBorder) root.getBorder()).getLineColor());
        assertEquals(0, count(t, Options.COLOR_ARROW_AFTER));

        PanelPreview preview = (PanelPreview) field(w, "panelPreview");
        // Repainting the preview builds the image held in imgS.
        preview.repaintView();
        assertNotNull(field(preview, "imgS"));
    }

    @Test
    void draggingMovesTheViewWithinTheTree() throws Exception {
        Tree t = workspace().getTree();
        for (int i = 0; i < 6; i++)
            menu(human(t, 0, 0, 0), CHILD);
        frame.validate();
        JViewport v = (JViewport) t.getParent();
        assertTrue(t.getWidth() > v.getWidth() + 100);

        mouse(t, MouseEvent.MOUSE_PRESSED, 200, 100);
        // Moving from 200 to 160 gives dx -40 and dy -10; the expected 40 shows the sign flipped,
        // and y stays at 0 under the clamp.
        mouse(t, MouseEvent.MOUSE_DRAGGED, 160, 90);
        assertEquals(new java.awt.Point(40, 0), v.getViewPosition());
        // A jump far to the left overshoots and is clamped to the rightmost position, the tree
        // width minus the viewport width.
        mouse(t, MouseEvent.MOUSE_DRAGGED, -2000, 90);
        assertEquals(t.getWidth() - v.getWidth(), v.getViewPosition().x);
        // A jump far to the right clamps at 0.
        mouse(t, MouseEvent.MOUSE_DRAGGED, 2000, 90);
        assertEquals(0, v.getViewPosition().x);
    }

    @Test
    void treeFromDocumentRejectsWrongDatesAndIndices() throws Exception {
        Tree t = workspace().getTree();
        menu(human(t, 0, 0, 0), CHILD);
        // A death date makes saveTree2Doc write a dateOfDie element that the loop can corrupt.
        human(t, 0, 0, 0).setDateOfDie(new java.util.Date());
        // Each case corrupts the first matching element of a freshly saved document: an impossible
        // date, text that is no date, and a parent index that is no number.
        for (String[] c : new String[][] {{"dateOfBirth", "1970-02-30"}, {"dateOfDie", "wczoraj"}, {"member", "x"}}) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            t.saveTree2Doc(doc);
            org.w3c.dom.Element e = (org.w3c.dom.Element) doc.getElementsByTagName(c[0]).item(0);
            if (c[0].equals("member"))
                e.setAttribute("indexOfParent", c[1]);
            else
                e.setTextContent(c[1]);
            String what = c[0].equals("member") ? "indexOfParent" : c[0];
            // The message names the attribute or tag and the bad value, for example "dateOfDie:
            // wczoraj".
            assertEquals(what + ": " + c[1], assertThrows(Tree.TransformException.class, () -> new Tree(doc)).getMessage());
        }
    }
}
