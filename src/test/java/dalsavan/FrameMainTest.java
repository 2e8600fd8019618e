/*
 * Drives the main window end to end: each test starts the program through Main.main, finds the
 * showing FrameMain, and reaches its private fields through TreeTest.field. Person and tab menu
 * entries are fired by calling their first action listener directly, and trees are compared with
 * TreeTest.describe. The tests cover the starting tab and new tabs, saving and reopening a tree
 * from a file, copying and closing tabs from the tab menu, and Save As from a class folder whose
 * name contains a space.
 */
package dalsavan;

import static dalsavan.TreeTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dalsavan.container.AbstractHuman;
import dalsavan.container.Tree;
import dalsavan.main.Options;
import dalsavan.main.Workspace;
import dalsavan.ui.FrameMain;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the main window: start, new tree, save and open, the tab menu. */
class FrameMainTest {
    /**
     * JUnit supplies a fresh temporary folder for each test, used for saved trees and copied
     * classes.
     */
    @TempDir
    Path dir;

    @AfterEach
    void dispose() {
        // Disposing every frame keeps the windows of one test from being found by start in the
        // next.
        for (Frame f : Frame.getFrames())
            f.dispose();
    }

    /** Starts the program as Main.main does and returns its window. */
    static FrameMain start(String... args) {
        Main.main(args);
        FrameMain last = null;
        // Keeps the last showing FrameMain in Frame.getFrames, or null if none is showing.
        for (Frame f : Frame.getFrames())
            if (f instanceof FrameMain && f.isShowing())
                last = (FrameMain) f;
        return last;
    }

    static JTabbedPane tabs(FrameMain f) throws Exception {
        return (JTabbedPane) field(f, "tabbedPane");
    }

    static Tree tree(FrameMain f, int tab) throws Exception {
        // Each tab holds a Workspace, and its tree is what the tests inspect.
        return ((Workspace) tabs(f).getComponentAt(tab)).getTree();
    }

    @Test
    void startsWithOneNewTreeAndAddsNewOnes() throws Exception {
        FrameMain f = start();
        assertEquals(1, tabs(f).getTabCount());
        assertEquals("drzewo 1", tabs(f).getTitleAt(0));
        // A new tree is one root Member with parent index 0, name and surname ???, the epoch as
        // birth date, no death date and an empty biography.
        assertEquals(List.of("0/0 Member 0 ??? ??? " + Options.DATE_FORMAT.format(new Date(0)) + " - "), describe(tree(f, 0)));
        assertTrue(item(human(tree(f, 0), 0, 0, 0), PARENTS).isEnabled());

        ((AbstractButton) field(f, "butNew")).doClick();
        ((AbstractButton) field(f, "mINew")).doClick();
        assertEquals("drzewo 3", tabs(f).getTitleAt(2));
        assertEquals(2, tabs(f).getSelectedIndex());
    }

    @Test
    void savedTreeOpensAgainAndSaveWritesBack() throws Exception {
        FrameMain f = start();
        Tree t = tree(f, 0);
        AbstractHuman root = human(t, 0, 0, 0);
        root.setName("Jan");
        root.setDateOfBirth(Options.DATE_FORMAT.parse("1900-02-03"));
        root.setDateOfDie(Options.DATE_FORMAT.parse("1970-05-06"));
        root.setBiography("Rolnik\nspod Krakowa");
        // These steps give nine persons: the root with partners 0 and 1, child A of partner 0 with
        // its own partner and child, child B of partner 1, and a new top generation of two added
        // by PARENTS.
        menu(root, CHILD);
        menu(root, PARTNER);
        menu(human(t, 0, 0, 2), CHILD);
        menu(human(t, 1, 0, 0), CHILD);
        menu(root, PARENTS);

        File file = dir.resolve("rodzina.xml").toFile();
        // Saving names the tab after the file without its extension.
        f.tree2File(file);
        assertEquals("rodzina", tabs(f).getTitleAt(0));
        // The bundled DTD is placed beside the file before the file is opened again.
        Files.copy(FrameMain.class.getResourceAsStream("/dalsavan/data/drzefko.dtd"), dir.resolve("drzefko.dtd"));

        // A path argument makes the new window open that file.
        FrameMain g = start(file.getPath());
        assertEquals("rodzina", tabs(g).getTitleAt(0));
        Tree loaded = tree(g, 0);
        assertEquals(describe(t), describe(loaded));
        assertEquals(9, describe(loaded).size());
        // After loading, only the first generation's member can add parents and it cannot be
        // removed, while the old root one generation down can be removed.
        assertTrue(item(human(loaded, 0, 0, 0), PARENTS).isEnabled());
        assertFalse(item(human(loaded, 0, 0, 0), REMOVE).isEnabled());
        assertTrue(item(human(loaded, 1, 0, 0), REMOVE).isEnabled());

        human(loaded, 1, 0, 0).setSurname("Nowak");
        // Passing null writes back to the file the tab was loaded from, as the surname check on
        // the file's text shows.
        g.tree2File(null);
        assertTrue(Files.readString(file.toPath()).contains("<surname>Nowak</surname>"));
    }

    @Test
    void tabMenuCopiesAndClosesTheClickedTab() throws Exception {
        FrameMain f = start();
        menu(human(tree(f, 0), 0, 0, 0), CHILD);
        ((AbstractButton) field(f, "butNew")).doClick();
        PopupMenu tabMenu = (PopupMenu) field(f, "tabMenu");

        // setTab chooses the tab that the next menu entry acts on, as a right click would.
        setTab(tabMenu, 0);
        // Entry 0 copies the chosen tab to the end under the same title.
        fire(tabMenu.getItem(0));
        assertEquals(3, tabs(f).getTabCount());
        assertEquals("drzewo 1", tabs(f).getTitleAt(2));
        Tree copy = tree(f, 2);
        assertEquals(describe(tree(f, 0)), describe(copy));
        // Editing the copy leaves the original untouched, so the copy holds its own persons.
        human(copy, 1, 0, 0).setName("Ewa");
        assertEquals("???", human(tree(f, 0), 1, 0, 0).getName());

        setTab(tabMenu, 0);
        // Entry 2 closes the chosen tab, and the copy moves up to index 1 as the same object.
        fire(tabMenu.getItem(2));
        assertEquals(List.of("drzewo 2", "drzewo 1"), List.of(tabs(f).getTitleAt(0), tabs(f).getTitleAt(1)));
        assertSame(copy, tree(f, 1));

        // With the tabs wrapped into rows, a right click picks the tab in the clicked row.
        for (int i = 0; i < 6; i++)
            ((AbstractButton) field(f, "butNew")).doClick();
        JTabbedPane p = tabs(f);
        int last = p.getTabCount() - 1;
        Rectangle r = p.getBoundsAt(last);
        // The differing y shows that the last tab sits in a different row from the first.
        assertNotEquals(p.getBoundsAt(0).y, r.y);
        String title = p.getTitleAt(last);
        // A right click at the centre of the last tab is dispatched to the pane, and entry 2 then
        // removes exactly that tab, checked by its title.
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
        fire(tabMenu.getItem(2));
        assertEquals(last, p.getTabCount());
        assertEquals(-1, p.indexOfTab(title));
    }

    @Test
    void saveAsCopiesTheDtdWhenStartedFromAPathWithSpaces() throws Exception {
        // The compiled main classes are copied into a folder whose name contains a space. The walk
        // lists the root first, so copying it creates the target folder before its contents.
        Path from = Path.of(FrameMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path classes = dir.resolve("z spacją");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, classes.resolve(from.relativize(file).toString()));
        }
        // With only the platform loader as parent, Main and its window come from the copied
        // classes, and the frame is then picked out by that loader.
        URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
        loader.loadClass("dalsavan.Main").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        Frame g = null;
        for (Frame fr : Frame.getFrames())
            if (fr.getClass().getClassLoader() == loader)
                g = fr;
        AbstractButton saveAs = (AbstractButton) field(g, "mISaveAs");

        CountDownLatch done = new CountDownLatch(1);
        // Save As is run later on the event thread because the file chooser blocks until it is
        // closed; the latch records that the click returned.
        SwingUtilities.invokeLater(() -> {
            saveAs.doClick();
            done.countDown();
        });
        JFileChooser chooser = null;
        // Polls up to 200 times at 50 ms for a showing dialog whose content pane starts with a
        // JFileChooser.
        for (int i = 0; chooser == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
                    chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
        }
        JFileChooser c = chooser;
        SwingUtilities.invokeAndWait(() -> {
            // The name is given without an extension; the last check expects rodzina.xml to exist
            // and to open with that title.
            c.setSelectedFile(dir.resolve("rodzina").toFile());
            c.approveSelection();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Save As copied the DTD byte for byte next to the saved file.
        assertArrayEquals(FrameMain.class.getResourceAsStream("/dalsavan/data/drzefko.dtd").readAllBytes(), Files.readAllBytes(dir.resolve("drzefko.dtd")));
        assertEquals("rodzina", tabs(start(dir.resolve("rodzina.xml").toString())).getTitleAt(0));
    }

    /** What a right click on tab i hands to the tab menu. */
    private static void setTab(PopupMenu tabMenu, int i) throws Exception {
        // getMethod finds only public methods; setAccessible lets the call through when the menu's
        // class itself is not public.
        Method m = tabMenu.getClass().getMethod("setTab", int.class);
        m.setAccessible(true);
        m.invoke(tabMenu, i);
    }

    private static void fire(MenuItem m) {
        // Calls the first listener directly with an action event, as a click on the entry would,
        // without going through the event queue.
        m.getActionListeners()[0].actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, ""));
    }
}
