/*
 * Panel for viewing and editing one person's data. The constructor clears and disables the form.
 * editHuman copies an AbstractHuman into the fields and enables them. The birth and death date
 * fields are checked when the user presses Enter, and the save button writes every field back to
 * the same object. The parsed dates are kept in dateOfBirth and dateOfDie, and updYears derives
 * the age from them. A null dateOfDie means the person is alive.
 */
package dalsavan.ui;

import dalsavan.container.AbstractHuman;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Panel z edytorem danych postaci.
 */
public class PanelEditor extends javax.swing.JPanel {
    
    /** Czy w ogóle edytowanie jest włączone/dostępne? */
    private boolean enabled;
    
    /**
     * Switches the editable controls and the save button together. textYears and the labels are
     * left alone, so the age field stays disabled.
     */
    @Override
    public void setEnabled(boolean b){
        textName.setEnabled(b);
        textSurname.setEnabled(b);
        textDateBirth.setEnabled(b);
        checkDie.setEnabled(b);
        textDateDie.setEnabled(b);
        textAreaBiography.setEnabled(b);
        butSave.setEnabled(b);
        this.enabled = b;
    }
    
    
    

    /** Edytowany człowiek. */
    private AbstractHuman human;

    /** Czy postać jest zmarła? */
    private boolean die = false;
    
    /**
     * Ustawia, czy postać jest zmarła.
     * Zwalnia/alokuje miejsce na dateOfDie.
     * @param b czy człowiek zmarł
     */
    private void setDie(boolean b){
        // The age label reads as age at death only while dead. Ticking the box with no stored date
        // of death fills in the current moment, so the field always shows a valid date to edit.
        if (b){
            labelYears.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Zmarł_w_wieku:"));
            // A date already set, for example by editHuman just before this call, is kept and not
            // overwritten with now.
            if (dateOfDie==null) dateOfDie = Calendar.getInstance().getTime();
            textDateDie.setText(df.format(dateOfDie));
        }else{
            labelYears.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Lat:"));
            // Clearing the date matters because the save handler treats a null dateOfDie as alive.
            dateOfDie = null;
            textDateDie.setText("");
        }
        // Runs after dateOfDie changes, so the age is measured to the new end point: the death
        // date, or now.
        updYears();
        checkDie.setSelected(b);
        labelDateDie.setEnabled(b);
        textDateDie.setEditable(b);
        die = b;
    }
    
    /**
     * Null until a person is loaded. While null, updYears leaves the age field empty.
     */
    private Date dateOfBirth;
    private Date dateOfDie;

    /** Formatownik tekstu dla dat. */
    private DateFormat df = dalsavan.main.Options.DATE_FORMAT;
    
    /** Tworzy nowy PanelEditor */
    public PanelEditor() {
        // The components must exist before the sizes below are applied. panelMain has no layout
        // manager, so each setSize replaces the width set in initComponents: preview width minus
        // 40, height 20. With a preview width of 200, the fields become 160 pixels wide.
        initComponents();
        labelSurname.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        textSurname.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        labelName.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        textName.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        labelDateBirth.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        textDateBirth.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        labelYears.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        textYears.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        checkDie.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        labelDateDie.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        textDateDie.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        labelBiography.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,20);
        sPanelBiography.setSize(dalsavan.main.Options.SIZE_OF_PREVIEW.width-40,dalsavan.main.Options.HEIGHT_OF_ABIOGR);
        clean(); //domyślnie wszystko czyści
    }
    
    /**
     * Czyści wszystkie pola, blokuje edytowanie (setEnabled(false)) i odświeża edytor.
     */
    public void clean(){
        // With dateOfBirth null, the setDie(false) below clears dateOfDie and leaves the age field
        // empty.
        dateOfBirth = null;
        dateOfDie = null;
        textName.setText("");
        textSurname.setText("");
        textDateBirth.setText("");
        setDie(false);
        textAreaBiography.setText("");
        setEnabled(false);
    }
    
    /**
     * "Ładuje" człowieka do edycji, wypełnia pola. Ustawia, że edytor dostępny i przygotowany,
     * jednocześnie czyści poprzednie dane i "ładuje" nowe.
     * @param h człowiek "ładowany" do edycji
     */
    public void editHuman(AbstractHuman h){
        // The object is kept so that the save button writes back to this same person.
        human = h;
        textName.setText(h.getName());
        textSurname.setText(h.getSurname());
        dateOfBirth = h.getDateOfBirth();
        textDateBirth.setText(df.format(dateOfBirth));
        textAreaBiography.setText(h.getBiography());
        // dateOfDie is assigned before setDie(true) so that the real date is kept. The else branch
        // clears a death date left over from the previously loaded person.
        if (h.isDeath()){
            dateOfDie = h.getDateOfDie();
            setDie(true);
        }else{
            setDie(false);
        }
        setEnabled(true);
    }
    
    /**
     * Wylicza lata na podstawie daty urodzenia i daty śmierci (lub bieżącej daty).
     */
    private void updYears(){
        // The age is the number of whole years in the span from birth to death, or to now while
        // alive: the years between the two dates, one less while the birthday is yet to come.
        Calendar timeOfBirth = Calendar.getInstance();
        // With no death date, timeTo stays at the current time, so a living person's age grows
        // over time.
        Calendar timeTo = Calendar.getInstance();
        if (dateOfDie != null) timeTo.setTime(dateOfDie);
        if (dateOfBirth == null){
            textYears.setText("");
        }else{
            timeOfBirth.setTime(dateOfBirth);
            int years = timeTo.get(Calendar.YEAR) - timeOfBirth.get(Calendar.YEAR);
            // Take birth on 15 May 1990. Measured to 10 March 2020 this gives 2020-1990=30, and
            // since March is before May it drops to 29. Measured to 15 May 2020, month and day are
            // equal, so it stays 30.
            if (timeTo.get(Calendar.MONTH) < timeOfBirth.get(Calendar.MONTH) || (timeTo.get(Calendar.MONTH) == timeOfBirth.get(Calendar.MONTH)
                    && timeTo.get(Calendar.DAY_OF_MONTH) < timeOfBirth.get(Calendar.DAY_OF_MONTH))) years--;
            textYears.setText("" + years);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        sPanelMain = new javax.swing.JScrollPane();
        panelMain = new javax.swing.JPanel();
        image = new javax.swing.JLabel();
        labelSurname = new javax.swing.JLabel();
        textSurname = new javax.swing.JTextField();
        labelName = new javax.swing.JLabel();
        textName = new javax.swing.JTextField();
        labelDateBirth = new javax.swing.JLabel();
        textDateBirth = new javax.swing.JTextField();
        labelYears = new javax.swing.JLabel();
        textYears = new javax.swing.JTextField();
        checkDie = new javax.swing.JCheckBox();
        labelDateDie = new javax.swing.JLabel();
        textDateDie = new javax.swing.JTextField();
        labelBiography = new javax.swing.JLabel();
        sPanelBiography = new javax.swing.JScrollPane();
        textAreaBiography = new javax.swing.JTextArea();
        butSave = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        // Called only after all fields exist, because the overridden setEnabled touches them.
        setEnabled(false);
        // Absolute positioning: each component is placed by its setBounds call.
        panelMain.setLayout(null);

        // A preferred height of 440 lets sPanelMain scroll vertically when the panel is shorter. A
        // width of 0 leaves the width to the enclosing layout.
        panelMain.setPreferredSize(new java.awt.Dimension(0, 440));
        image.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dalsavan/data/nophoto.gif")));
        panelMain.add(image);
        image.setBounds(10, 10, 80, 100);

        labelSurname.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Nazwisko:"));
        panelMain.add(labelSurname);
        labelSurname.setBounds(10, 110, 64, 15);

        textSurname.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textSurnameActionPerformed(evt);
            }
        });

        panelMain.add(textSurname);
        textSurname.setBounds(10, 130, 110, 20);

        labelName.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Imię:"));
        panelMain.add(labelName);
        labelName.setBounds(10, 150, 30, 15);

        textName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textNameActionPerformed(evt);
            }
        });

        panelMain.add(textName);
        textName.setBounds(10, 170, 110, 20);

        labelDateBirth.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Data_urodzenia:"));
        panelMain.add(labelDateBirth);
        labelDateBirth.setBounds(10, 190, 98, 15);

        // Pressing Enter in the birth date field validates the date and updates the age straight
        // away.
        textDateBirth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textDateBirthActionPerformed(evt);
            }
        });

        panelMain.add(textDateBirth);
        textDateBirth.setBounds(10, 210, 110, 20);

        labelYears.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Lat:"));
        labelYears.setPreferredSize(new java.awt.Dimension(96, 15));
        panelMain.add(labelYears);
        labelYears.setBounds(10, 230, 96, 15);

        // Display only: the value always comes from updYears.
        textYears.setEditable(false);
        textYears.setEnabled(false);
        panelMain.add(textYears);
        textYears.setBounds(10, 250, 110, 20);

        checkDie.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Zmarł"));
        checkDie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkDieActionPerformed(evt);
            }
        });

        panelMain.add(checkDie);
        checkDie.setBounds(10, 280, 61, 23);

        labelDateDie.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Data_śmierci:"));
        labelDateDie.setEnabled(false);
        panelMain.add(labelDateDie);
        labelDateDie.setBounds(10, 300, 81, 15);

        // Stays read-only until setDie(true) makes it editable.
        textDateDie.setEditable(false);
        textDateDie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textDateDieActionPerformed(evt);
            }
        });

        panelMain.add(textDateDie);
        textDateDie.setBounds(10, 320, 110, 20);

        labelBiography.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Życiorys:"));
        panelMain.add(labelBiography);
        labelBiography.setBounds(10, 350, 55, 15);

        sPanelBiography.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sPanelBiography.setEnabled(false);
        textAreaBiography.setLineWrap(true);
        textAreaBiography.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                textAreaBiographyFocusLost(evt);
            }
        });

        sPanelBiography.setViewportView(textAreaBiography);

        panelMain.add(sPanelBiography);
        sPanelBiography.setBounds(10, 370, 110, 60);

        sPanelMain.setViewportView(panelMain);

        add(sPanelMain, java.awt.BorderLayout.CENTER);

        // The save button sits below the scrolling form, so it stays visible while scrolling.
        butSave.setText(ResourceBundle.getBundle("drzefko2/main/Resource").getString("Zapisz"));
        butSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSaveActionPerformed(evt);
            }
        });

        add(butSave, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents

    private void textAreaBiographyFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textAreaBiographyFocusLost
    }//GEN-LAST:event_textAreaBiographyFocusLost

    private void textSurnameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textSurnameActionPerformed
    }//GEN-LAST:event_textSurnameActionPerformed

    private void textNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textNameActionPerformed
    }//GEN-LAST:event_textNameActionPerformed

    /**
     * Each field is read at save time, so text typed without pressing Enter is still stored.
     */
    private void butSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butSaveActionPerformed
        human.setName(textName.getText());
        human.setSurname(textSurname.getText());
        // Invalid text is reverted to the previous dateOfBirth, and that previous value is what
        // gets stored.
        textDateBirthActionPerformed(evt); //sprawdza poprawność daty
        human.setDateOfBirth(dateOfBirth);
        // dateOfDie is null only when the death box is unticked.
        if (dateOfDie==null){
            human.setAlive();
        }else{
            textDateDieActionPerformed(evt); //tu również
            human.setDateOfDie(dateOfDie);
        }
        updYears();
        human.setBiography(textAreaBiography.getText());

    }//GEN-LAST:event_butSaveActionPerformed

    /**
     * The death date is accepted only if it parses, is strictly after the birth date and is not in
     * the future. Otherwise the field shows the last accepted date again. For someone born
     * 01.01.2000, a typed date equal to the birth date is rejected.
     */
    private void textDateDieActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textDateDieActionPerformed
        Date d = parseDate(textDateDie.getText());
        if (d==null || !d.after(dateOfBirth) || d.after(new Date(System.currentTimeMillis()))){
            textDateDie.setText(df.format(dateOfDie));
        }else{
            dateOfDie = d;
            updYears();
        }
    }//GEN-LAST:event_textDateDieActionPerformed

    private void textDateBirthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textDateBirthActionPerformed
        Date d = parseDate(textDateBirth.getText());
        // Unparseable text, or a birth date after the death date, is rejected and the field
        // reverts to the stored birth date.
        if (d==null || (dateOfDie!=null && d.after(dateOfDie)) ){
            textDateBirth.setText(df.format(dateOfBirth));
        }else{
            // A future birth date only triggers a warning. It is still accepted as long as no
            // death date precedes it.
            if (d.after(new Date(System.currentTimeMillis()))){
                JOptionPane.showMessageDialog(this,ResourceBundle.getBundle("drzefko2/main/Resource").getString("Data_urodzin_po_aktualnej_dacie!"));
            }
            dateOfBirth = d;
            updYears();
        }
        
    }//GEN-LAST:event_textDateBirthActionPerformed
    
    private Date parseDate(String s){
        Date d;
        try{
            // A failed parse is reported as null, which both callers treat as a reason to revert
            // the field.
            d = df.parse(s);
        }catch (java.text.ParseException e){
            return null;
        }
        String sF = df.format(d);
        // Parsing may accept out-of-range or extra text. For example, with a day.month.year
        // pattern and a lenient format, 32.01.2000 can roll over to 1 February. Formatting that
        // back gives different text, so the input is rejected. Only text exactly equal to the
        // format's own output is accepted.
        if (s.equals(sF)) return d; else return null; 
        //zapobiega konwersjom
    }

    private void checkDieActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkDieActionPerformed
        // Toggles from the die flag rather than from the checkbox. setDie then sets the checkbox
        // to match, which keeps the two in step.
        setDie(!die);
    }//GEN-LAST:event_checkDieActionPerformed
    
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton butSave;
    private javax.swing.JCheckBox checkDie;
    private javax.swing.JLabel image;
    private javax.swing.JLabel labelBiography;
    private javax.swing.JLabel labelDateBirth;
    private javax.swing.JLabel labelDateDie;
    private javax.swing.JLabel labelName;
    private javax.swing.JLabel labelSurname;
    /**
     * Its text switches between the age label and the age-at-death label in setDie.
     */
    private javax.swing.JLabel labelYears;
    private javax.swing.JPanel panelMain;
    private javax.swing.JScrollPane sPanelBiography;
    private javax.swing.JScrollPane sPanelMain;
    private javax.swing.JTextArea textAreaBiography;
    private javax.swing.JTextField textDateBirth;
    private javax.swing.JTextField textDateDie;
    private javax.swing.JTextField textName;
    private javax.swing.JTextField textSurname;
    private javax.swing.JTextField textYears;
    // End of variables declaration//GEN-END:variables
    
}
