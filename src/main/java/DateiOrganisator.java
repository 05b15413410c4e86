/*
 * Loads a semicolon-separated file on its own thread and hands the result to a Buchhalter as a
 * DateiDaten with a table model. run reads the file twice. The first pass counts the semicolons
 * outside double quotes in each record, joining lines while a quote is open, and fails if records
 * differ. The second pass splits each record into fields and stores it. A first line starting with
 * quoted EXTF turns on DATEV handling: header records are skipped, the accounts in fields 6 and 7
 * are collected and sorted by sortiereVector, one account is picked in kontoDialog, and only
 * bookings involving that account are kept.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

// Liest eine Datei ein und lädt und verteilt diese auf die entsprechen den Variablen
public class DateiOrganisator extends Thread {

    private Buchhalter bh;
    private JFrame f;
    private File file;
    /**
     * True only for ladeWas 0. It is the side argument for endeDatei and most progress calls.
     */
    private boolean links;
    private int ladeWas = 0; // 0:links 1:rechts
    /**
     * Semicolons per record, fixed by the first counted record. Each stored row has semikolon+1
     * fields.
     */
    private int semikolon = 0;
    /**
     * Records counted in the first pass, where lines joined by an open quote count once. It sets
     * the DateiDaten size.
     */
    private int zeilen = 0;
    private boolean fehler = false;
    private DateiDaten daten;
    private boolean keinDatum = false;
    private boolean keinSoll = false;
    private boolean ignoreFirst = false;
    private int fehlerzeile = 0;
    private boolean datev = false;
    /**
     * Fields 6 and 7 of every counted DATEV record, duplicates included. sortkonten holds the same
     * accounts without duplicates, in ascending order.
     */
    private Vector<String> konten = new Vector<String>();
    private Vector<String> sortkonten = new Vector<String>();
    /**
     * Charset name used for both readers. An unknown name raises UnsupportedEncodingException, an
     * IOException caught in run.
     */
    private String encodingEingabe = "";

    public DateiOrganisator(Buchhalter bh,JFrame f,File file,int ladeWas,boolean ignoreFirst,String encodingEingabe) {
		this.bh = bh;
		this.f = f;
		this.file = file;
		this.ladeWas = ladeWas;
		if(0 == ladeWas) links = true;
		this.ignoreFirst = ignoreFirst;
		this.encodingEingabe = encodingEingabe;
    }

    public void run() {
	BufferedReader datei = null, d = null;
	try {
	    datei = new BufferedReader(new InputStreamReader(
	    						   new FileInputStream(file),encodingEingabe));
	    String zeile = "";
	    fehler = false;
	    // first decides whether the current record is counted. It is reset to true after each
	    // record, so clearing it skips exactly one record.
	    boolean first = !ignoreFirst; // "skip first row";
		boolean newFormat = true;
		int jahrEX = 2020; // default year for DATEV
		String vonKonto = "";

		boolean skipZeile = false;

	    //zeilen und Semikolon ermitteln
	    int zaehler = 0;
	    boolean anfuehrungszeichen = false;
		boolean erstezeile = true;
		char quote = 34;
		char semikolonc = 59;
	    while(!fehler && (zeile = datei.readLine()) != null) { // alle Zeilen durchgehen
		if(erstezeile) {
			datev = pruefeDatev(zeile);
			if(datev) {// DATEV Format
				// In DATEV files this line and the second line are skipped, whatever ignoreFirst
				// says.
				first = false;
			}
		erstezeile = false;
        }
		else { // zweite Zeile
			if(datev) {
				if(newFormat) { // neue Format: zweite Zeile skippen
					first = false;
					newFormat = false;
				}
			}
		}
	    	if(first) {//"skip first row"
                    zaehler = 0;
                    anfuehrungszeichen = false;
                    boolean ok = true;
                    // While a quote is still open at the end of a line, the next line is scanned
                    // with the same quote state, so a quoted field containing line breaks stays
                    // one record. For example, 'a;"x;y";b' counts 2 semicolons.
                    while(ok) { // bis die zeile mit anführungszeichen zu ende ist
	            	for(int i=0;i < zeile.length();i++) { // gehe Zeile durch, suche semikolon

	                	if(zeile.charAt(i) == quote) { // suche Anführungszeichen
                    		if(anfuehrungszeichen) anfuehrungszeichen = false;
                    		else anfuehrungszeichen = true;
                    	}
                    	if(!anfuehrungszeichen) { // "Text; mit ;" nicht gezählen
                    		if(zeile.charAt(i) == semikolonc) {
                    			zaehler++;
                    		}
                    	}
                    }
	        	if(anfuehrungszeichen) {
	        		zeile = datei.readLine();
	        		if(zeile == null) ok = false;
	        	}
	        	else ok = false;
                    }
	        	
	            // The first counted record sets the expected count. A later record that differs
	            // stops the loop with fehler set.
	            if(0 == semikolon)  
                    semikolon = zaehler;
                if(semikolon != zaehler) {
                        fehler = true;
                        fehlerzeile = zeilen;
                        System.out.println("Fehler in Zeile: "+fehlerzeile+" Semikolon: "+semikolon+" Counter: "+zaehler);
                }
                else {
					//Saldenliste holen
			    	if(datev) {
						String[] feld = zeile.split(";");
						konten.addElement(feld[6]);
						konten.addElement(feld[7]);
			    	}
				}
	            zeilen++;
	        }
	        first = true;
	    }
	    datei.close();
	    // On a mismatch endeDatei runs here, and again after this block, because the method
	    // carries on.
	    if(fehler) {
	        bh.endeDatei(links);
	        JOptionPane.showMessageDialog(f,
					      "Es gab einen Fehler in der Zeile:"+zeilen+
					      "\n\nUnterschiedliche Anzahl Semikolon!",
					      "Inputfehler",
					      JOptionPane.WARNING_MESSAGE);
	    }
	    // Files with no counted record or no semicolon are rejected too. They get their own
	    // message unless a mismatch was already reported.
	    if(fehler || zeilen <= 0 || semikolon <= 0)
		{
	        System.out.println("kein BH!");
	        if(!fehler)
			    JOptionPane.showMessageDialog(f,
							  "Keine Zeilen oder Spalten\nZeile: "+zeilen+"\nSpalten: "+semikolon,
							  "Inputfehler",
							  JOptionPane.WARNING_MESSAGE);
			fehler = true;
		}
	    else
		{
		// alle relevante Angaben erkannt
		if(datev) { // DATEV-Format
			sortiereVector();
			// Konten anzeigen: Dialog
			int konto = kontoDialog();
			// kontoDialog returns 0 on cancel, so the lowest account is used then.
			vonKonto = sortkonten.elementAt(konto);
		}
		// For sides 0 and 1 this setup runs twice with the same values. Side 2 is set up only in
		// the switch.
		if(0 == ladeWas || 1 == ladeWas) {
		    bh.setMaxVergleich(links,zeilen);
		    bh.setStatusVergleich(links,0);
		    bh.progressIntermediate(links,false);
		}
	        switch(ladeWas) {
	        case 0: // links
	        case 1: // rechts
	            bh.setMaxVergleich(links,zeilen);
		    bh.setStatusVergleich(links,0);
		    bh.progressIntermediate(links,false);			
		    break;
	        case 2:
		    bh.setMaxVergleich(2,zeilen);
		    bh.setStatusVergleich(2,0);
		    bh.progressIntermediate(2,false);
		    break;
	        }
	        // One slot per counted record. count later tells setDatev how many were filled, which
	        // for DATEV can be fewer because bookings for other accounts are skipped.
	        daten = new DateiDaten(zeilen,semikolon+1);
	        
	        d = new BufferedReader(new InputStreamReader(
	        					      new FileInputStream(file),encodingEingabe));
	        int count = 0;
	        first = !ignoreFirst; // "skip first row, skip; skip=false: Überschriften holen, erste Zeile
			boolean firstEXTF = true;
			boolean firstVV = true;
		    while(!fehler && (zeile = d.readLine()) != null) { // alle Zeilen lesen
		        zaehler = 0;
				String zeile1 = zeile;
		        boolean ok = true;
				boolean erstesmal = true;
                while(ok) { // bis die Zeile zu Ende ist
                	for(int i=0;i < zeile.length();i++) { // jede Zeile
	                if(zeile.charAt(i) == quote) { // Anführungszeichen gefunden
			    if(anfuehrungszeichen) {
	                        anfuehrungszeichen = false;
			    }
	                    else {
	                        anfuehrungszeichen = true;
	                    }
	                }

                    if(!anfuehrungszeichen) { // "Text; mit ;" nicht gezählen
                    	if(zeile.charAt(i) == semikolonc) {
                    		zaehler++;
                    	}
                    }
                	}
			        if(anfuehrungszeichen) {
	        			zeile = d.readLine();
	        			if(zeile == null) ok = false;
						else {
							// Continuation lines are appended without a separator before
							// splitting.
							zeile1 =zeile1+zeile; // Zusammenhängen mehrer Zeilen falls nötig
							erstesmal = false;
						}
					}
			    	else ok = false;
                }
				if(!erstesmal)
					zeile = zeile1;
				erstesmal = true;
		        String[] feld = zeile.split(";");
		        ok = true;
		        if(ok) { // Steuerung 
		            ok = false;
		            // Felder trennen und Anführungszeichen entfernen
					feld = new String[zaehler+1];
					int counter = 0;
					int untergr = 0; // Position des öffnenden Anführungszeichens
					int obergr = 0; // Position des schließenden Anführungszeichens
			        int put = 0; // Anfang des aktuellen Feldes
					boolean hochkomma = false;
					for(int i=0;i<zeile.length();i++) { // Zeile durchgehen
						if(zeile.charAt(i) == quote) { // Anführungszeichen
							if(anfuehrungszeichen) {
								anfuehrungszeichen = false;
								obergr = i;
							}
							else  {
								anfuehrungszeichen = true;
								untergr = i;
								hochkomma = true;
							}
						}
						if(!anfuehrungszeichen) { // "Text; mit ;" nicht gezählen
                    		if(zeile.charAt(i) == semikolonc) { // nur wenn kein "Text; mit ;" 
                    			if(counter < zaehler) { 
									if(hochkomma) {
										if(untergr+1 > obergr) {
											feld[counter] = "";
										}
										else
									    	feld[counter] = zeile.substring(untergr+1,obergr);
									}
									else {
									    feld[counter] = zeile.substring(put,i);
									}
					    			counter++;
								}
			    		    put = i+1;
							hochkomma = false;
	            		}
	            	}
	        	}
	        	// The last field follows the final semicolon and loses its first and last
	        	// characters if it starts with a quote. If the record ends with a semicolon, the
	        	// last slot stays null.
	        	if(put < zeile.length())  {
					if(zeile.charAt(put) == quote) {
						feld[counter] = zeile.substring(put+1,zeile.length()-1);
					}
					else 
			    		feld[counter] = zeile.substring(put,zeile.length());
	        	}
		    }
		    else {
				for(int m = 0;m<feld.length;m++) {
				    if(feld[m].length() > 0 && feld[m].charAt(0) == quote && feld[m].charAt(feld[m].length()-1) == quote) 
				        if(feld[m].length() > 2)
		    	    		feld[m] = feld[m].substring(1,feld[m].length()-1);
				        else
					    feld[m] = "";
				}
			}
			if(datev) { // nur Buchungssätze, der Rest wird ignoriert
				if(firstEXTF) {
					if(datev) {
						first = false; // EXTF skippen
						try {
						// The year for all booking dates comes from the first four characters of
						// field 14. If they are not numeric, 2020 is used.
						jahrEX = Integer.parseInt(feld[14].substring(0,4));
						}
						catch(NumberFormatException n) { jahrEX = 2020;} 
					}
					firstEXTF = false;
				}
				else if(firstVV) {
						first = false;
					firstVV = false;
				}
				else {
					String konto1 = feld[6];
					String konto2 = feld[7];
					// skipZeile is set only for DATEV bookings, so in other files every counted
					// record is stored.
					if(!vonKonto.equals(konto1) && !vonKonto.equals(konto2))
						
					    skipZeile = true; // nur Buchungssätze übernehmen, wo Wunschkonto beteiligt ist
						else {
						skipZeile = false;
					    // Field 9 holds day and month. For example, '0503' with jahrEX 2021
					    // becomes '05.03.2021'.
					    feld[9] = feld[9].substring(0,2)+"."+feld[9].substring(2,4)+"."+jahrEX; // Datumformat übersetzen
					    String betrag = feld[0];
					    String ss = feld[1];
				    	// The amount is negated when the chosen account is in field 7 with S or in
				    	// field 6 with H. For example, vonKonto 1200, fields 8400 and 1200, flag S
				    	// turns '100,00' into '-100,00'.
				    	if((vonKonto.equals(konto2) && ss.equals("S")) || (vonKonto.equals(konto1) && ss.equals("H"))) // Soll von vonKonto behandeln
				    	    feld[0] = "-"+betrag;
					}

				}
			}
                    if(first && skipZeile == false) {
                    	
                    daten.einlesen(count,feld);
                    if(!datev) {
						// Both flags are overwritten for each stored row, so after the loop they
						// reflect the last stored row.
						keinDatum = !daten.istDatum(count);
                        keinSoll = !daten.istSollHaben(count);
					}
					count++;
                }
		    first = true;
		    // Reported under ladeWas, while the setup above used links or 2.
		    bh.setStatusVergleich(ladeWas,count);
	        }
	        if(ignoreFirst) {
		    bh.setStatusVergleich(ladeWas,count+1);
	        }
			daten.setDatev(datev,count);

	        DateiDatenTableModel model = new DateiDatenTableModel();
	        model.setData(daten);
	        bh.setDateiDatenModel(ladeWas,links,model,daten);
	        d.close();
		}
	    if(keinDatum)
			JOptionPane.showMessageDialog(f,
						      "Nicht alle Zeilen enthalten ein Datum",
						      "Inputfehler",
						      JOptionPane.WARNING_MESSAGE);
	    bh.endeDatei(links);
	}
	catch(IOException e) {
	    e.printStackTrace();
            JOptionPane.showMessageDialog(f,
					  "Es gab einen Fehler bei der Datei:\n"+file.getAbsolutePath(),
					  "Dateifehler",
					  JOptionPane.ERROR_MESSAGE);
	}
	catch(Exception e) {
	    e.printStackTrace();
        System.err.println("Es gab einen Fehler bei der Datei:\n"+file.getAbsolutePath()+"\n"+e.toString()+"\n"+e.getMessage());
	    JOptionPane.showMessageDialog(f,
					  "Es gab einen Fehler bei der Datei:\n"+file.getAbsolutePath()+"\n"+e.toString(),
					  "Dateifehler",
					  JOptionPane.ERROR_MESSAGE);
	}
	finally {
	    // Closing here also covers the exception paths. Closing a reader that is already closed
	    // has no effect.
	    try {
		if(null != datei) datei.close();
		if(null != d) d.close();
	    }
	    catch(IOException e) {}
	}

	// Runs after every path, including errors, and fills the bar for side links.
	bh.setMaxVergleich(links,100);
	bh.setStatusVergleich(links,100);
	bh.progressIntermediate(links,false);
    }
	
	private boolean pruefeDatev(String zeile) { // DATEV EXTF-Format
		boolean check = false;
		// Only the first line is checked, and the marker must include its quotes.
		if(zeile.startsWith("\"EXTF\"")) { //DATEV EXTF-Format:Ubergabefeld "EXTF"
			System.out.println("JAAA, es ist DATEV!");
			check = true;
		}
		return check;
	}
//Vector sortieren
    private void sortiereVector() { // Vector Konten sortieren
		// Fills sortkonten with the distinct accounts in ascending numeric order by insertion:
		// each new value goes before the first larger one, or at the end. konto remembers values
		// already seen and stores '' for duplicates. For example, 1200, 8400, 1200, 1000 gives
		// 1000, 1200, 8400. A non-integer account stops the loop and leaves the list partly
		// filled. An empty konten makes firstElement throw NoSuchElementException, which neither
		// catch here handles.
		int i=0;
		int max = konten.size();
		
		String[] konto = new String[max];
		String k="";
		try {
			konto[0] = konten.firstElement();
			sortkonten.addElement(konto[0]);
			for(i=1;i<max;i++) {
				boolean ok = true;
				k = konten.elementAt(i); // Element durchgehen
				for(int j=0;ok && j<i; j++) { // auf Vorhandenseim prüfen
					if(k.equals(konto[j]))
						ok = false;
				}
				if(ok) {
					if(sortkonten.isEmpty())
					sortkonten.addElement(k); // 1.ten Werte einfügen
					else {
						ok = true;
						for(int j=0;j<sortkonten.size();j++)
							if(Integer.parseInt(sortkonten.elementAt(j)) > Integer.parseInt(k)) {
								sortkonten.insertElementAt(k,j);
								// Pushing j past the end ends the loop, so the value is inserted
								// only once.
								j=sortkonten.size();
								ok = false;
							}
						if(ok)
							sortkonten.addElement(k);
					}
					konto[i] = k;
				}
				else
					konto[i] = "";
			}
		}
    	catch(ArrayIndexOutOfBoundsException e) {
	    	System.err.println("Schwerer Fehler: Außerhalb des Vectors!"+"\n"+"Max: "+max);
		}
    	catch(NumberFormatException e) {
	    	System.err.println("Schwerer Fehler: Konto nicht als Integer darstellbar!");
		}
	}

// Auswahl des Kontos
    private int kontoDialog() { //gibt Platznummer des gewählten Kontos aus
		int kontopos = 0;
		String konto = "";
		// Choices appear in sortkonten order, and the chosen text is mapped back to its index.
		// Cancelling or an empty choice returns 0.
		String array[] = new String[sortkonten.size()]; //sortierte Ausgabe !!
			for(int i=0;i<sortkonten.size();i++)
			array[i] = new String(sortkonten.elementAt(i));
		konto = (String)JOptionPane.showInputDialog(
			f,
	    	"Auswahl des Kontos:",
	    	"Customized Dialog",
	    	JOptionPane.PLAIN_MESSAGE,
	    	null,
	    	array,
	    	"ham");
		//Was wurde ausgewählt?
		if ((konto != null) && (konto.length() > 0) ) {
			for(int i=0;i<sortkonten.size();i++) {
				String k = sortkonten.elementAt(i);
				if(k.equals(konto)) {
					kontopos = i;
				}
			}
		}
		else { // keine Auswahl
	        System.out.println("Keine Auswahl ist auch eine Auswahl");
			kontopos = 0;
		}
		return kontopos;
    }
}
