package dalsavan.main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

/**
 * Klasa bedaca kolekcja ustawien programu
 */
public class Options {

    /**
     * Czy z jednego pliku wykonywalnego mozna odpalic kilka oddzielnych kopii programu
     */
    public static final boolean MANY_PROG_COPIES = false;

    /**
     * Rozmiar okna aplikacji
     */
    public static final Dimension SIZE_OF_FRAME = new Dimension(500, 500);

    /**
     * Gdy jest to <code>true</code> wtedy wszystkie zmiany
     * informacji w drzewie beda od razu widoczne w podgladzie
     */
    public static final boolean DO_CHANGES_INSTANT = false;

    /**
     * Primitive and String constants here are compile-time constants that Java copies into the
     * classes using them, so a changed value needs those classes recompiled too.
     */
    public static final int HEIGHT_OF_ABIOGR = 60;

    public static final boolean ADD_BEFORE_THIS_TAB = false;

    /**
     * Katalog w ktorym ma sie rozpoczynac wybor plikow
     */
    public static final File FIRST_LOC_PATH = new File("/home/xxx/Desktop");

    /**
     * Rozszerzenie uzywane do zapisu gotowego drzefka
     */
    public static final String FILES_EXTENSION = new String(".xml");

    /**
     * Opis typu plikow uzywany w okienku z wyborem plikow
     */
    public static final String FILE_T_DESCRIPTION = new String(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Plik_z_drzefkiem") + " ( " + FILES_EXTENSION + " )");

    /**
     * Format dat
     */
    public static final java.text.DateFormat DATE_FORMAT = new SimpleDateFormat(ResourceBundle.getBundle("drzefko2/main/Resource").getString("yyyy-MM-dd"));

    /**
     * rozmiary panelu podgladu
     */
    public static final Dimension SIZE_OF_PREVIEW = new Dimension(170, 150);

    /**
     * kolor tla w podgladzie
     */
    public static final Color COLOR_BACK_PREVIEW = new Color(150, 150, 255);

    /**
     * co ile ms nastepuje odswiezenie zawartosci podgladu
     */
    public static final int PREV_REFRESH_INTERVA = 2000;

    /**
     * Odwrocony kierunek przesuwania drzewa przeciaganiem myszki
     */
    public static final boolean REVERSED_DRAG = true;

    /**
     * Odwrocone wyswietlanie drzewa
     */
    public static final boolean IS_REVERSED_TREE = false;

    /**
     * Minimalny rozmiar bialego marginesu drzewa w pionie
     */
    public static final int MIN_WHITESP_Y = 50;

    /**
     * Minimalny rozmiar bialego marginesu drzewa w poziomie
     */
    public static final int MIN_WHITESP_X = 5;

    /**
     * Kolor tla na ktorym wyswietlane bedzie drzewo
     */
    public static final Color COLOR_BACK_TREE = new Color(130, 150, 240);

    /**
     * Bazowy kolor tla noda.
     */
    public static final Color COLOR_BACK_NODE = new Color(215, 230, 230);

    /**
     * Dlugosc strzalki w pixelach.
     */
    public static final int LENGTH_ARROW = 15;

    /**
     * Kolor strzalki.
     */
    public static final Color COLOR_ARROW = Color.BLACK;

    /**
     * Color objects are immutable, so these shared instances can be handed out without copying.
     */
    public static final Color COLOR_ARROW_BEFORE = Color.ORANGE;

    public static final Color COLOR_ARROW_AFTER = Color.YELLOW;

    /**
     * Dimension is mutable, so code that alters this shared instance changes the size seen by
     * every other user; copy it before modifying.
     */
    public static final Dimension SIZE_OF_AHUMAN = new Dimension(80, 40);

    /**
     * An unknown family name like "default" makes AWT fall back to the Dialog logical font, here
     * bold at 9 points.
     */
    public static final Font FONT_MINIMALIST = new Font("default", Font.BOLD, 9);

    public static final int WSP_BETWEEN_L = 8;

    /**
     * Kolor tla w jakim wyswietlane bedzie "ciało" nodu
     */
    public static final Color COLOR_BACK_AHUMAN = new Color(250, 215, 215);

    /**
     * Kolor obwódki noda.
     */
    public static final Color COLOR_BORDER_MEMBER = Color.BLUE;

    /**
     * Kolor obwódki partnera.
     */
    public static final Color COLOR_BORDER_PARTNER = Color.GREEN;

    /**
     * Kolor obwódki zaznaczenia.
     */
    public static final Color COLOR_BORDER_SELECTED = Color.RED;

    /** Szerokosc obwodek zaznaczen, partnerow itp.
     */
    public static final int WIDTH_OF_BORDERS = 3;

    /**
     * Czy ramki na nodach sa zaokraglone
     */
    public static final boolean BORDERS_ARE_ROUNDED = true;

    /**
     * Private so the class serves only as a holder of static settings and is never instantiated
     * from outside.
     */
    private Options() {
    }
}
