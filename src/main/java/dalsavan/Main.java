/*
 * Builds the main window, opens a new tree when no arguments are given or one tree per file
 * argument, then shows the window.
 */
package dalsavan;

import dalsavan.ui.FrameMain;

import java.io.File;

public class Main {
    private Main() {}

    public static void main( String [] args ) {
		FrameMain frameMain = new FrameMain();

		if ( args.length == 0 ) {
			frameMain.newTree();
		} else {
			for ( int i = 0;i < args.length;i++ ) {
				frameMain.treeFromFile( new File( args[i] ) );
			}
		}

		frameMain.setVisible( true );
	}
}
