package dalsavan.ui;

import dalsavan.container.Tree;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Obserwator drzewa.
 * Rysuje przeskalowane drzewo. Synchronizacja co 2 sekundy.
 */
public class PanelPreview extends JPanel implements Runnable{
    
    /** Obserwowane drzewo. */
    private Tree observer;
    
    /**
     * Ustawia obserwowane drzewo.
     * @param tree Obserwowane drzewo
     */    
    public void setObserver(Tree tree){
        observer = tree;
    }
    
    /** Obraz podglądu (zmniejszonego drzewa). */
    private Image imgS = null;
    
    
    
    /** Odrysowuje obraz podglądu drzewa. */
    public void run(){
        try{
            // The preview is refreshed every 2 seconds, but only while it is on screen. The tree
            // is painted on the event thread. Interrupting the thread ends the loop.
            while (true){
                if (isShowing()) SwingUtilities.invokeLater(this::repaintView);
                Thread.sleep(dalsavan.main.Options.PREV_REFRESH_INTERVA);
            }
        } catch(InterruptedException e) {
            return;
        }
    }
    
    /** Tworzy nowy PanelPreview */
    public PanelPreview() {
        initComponents();
    }
    
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        if (imgS != null){
            // The image is drawn centered in the panel. Passing this as the observer repaints the
            // panel once the scaled image is ready.
            int x = (getWidth()-imgS.getWidth(this))/2;
            int y = (getHeight()-imgS.getHeight(this))/2;
            g.drawImage(imgS,x,y,this);
        }
    }
    
    /**
     * Rysuje drzewo i skaluje je do rozmiaru podglądu.
     */
    public void repaintView(){
        // A BufferedImage needs a positive width and height, so an empty tree leaves the old
        // preview.
        if (observer.getWidth() == 0 || observer.getHeight() == 0) return;
        BufferedImage img = new BufferedImage(observer.getWidth(), observer.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics gImg = img.getGraphics();
        try{
            // If painting fails, the exception is ignored and a partly drawn image is shown.
            observer.paint(gImg);
        } catch(Exception e){}
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        int prevW = dalsavan.main.Options.SIZE_OF_PREVIEW.width;
        int prevH = dalsavan.main.Options.SIZE_OF_PREVIEW.height;
        float scale;
        // The larger ratio sets the scale, so the whole tree fits in the preview. For example, a
        // 1000x500 tree in a 200x200 preview has ratios 5 and 2.5, so the scale is 0.2 and the
        // image becomes 200x100.
        if (((float)imgW/prevW) >= ((float)imgH/prevH)){
            scale = (float)prevW / imgW;
        }else{
            scale = (float)prevH / imgH;
        }
        imgW = (int)(imgW * scale);
        imgH = (int)(imgH * scale);
        imgS = img.getScaledInstance(imgW, imgH, BufferedImage.SCALE_SMOOTH);
        gImg.dispose();
        repaint();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        setLayout(new java.awt.BorderLayout());

        setBackground(dalsavan.main.Options.COLOR_BACK_PREVIEW);
        setPreferredSize(dalsavan.main.Options.SIZE_OF_PREVIEW);
    }//GEN-END:initComponents
    
}
