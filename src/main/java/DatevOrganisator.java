/*
 * Reads one or more semicolon-separated booking exports on its own thread and merges them into a
 * single DatevDaten, which is posted and handed to the Buchhalter if all files were read without
 * error. Each file is read twice: a first pass counts semicolons outside double quotes on every
 * line and requires all lines after the header to match the first data line. A second pass splits
 * each line into up to 114 fields and turns each line from the third on into a Buchung. The fehler
 * field is shared across files, so after the first failure no further lines are read.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * @categorie Übernahme der Datev-Datenstrukturen in eine eigene Datenhaltung
 */
public class DatevOrganisator extends Thread {
	
	private Buchhalter buchhalter;
	private JFrame frame;
	private File[] selectedFiles;
	private String dateiName="";
	private int anzahlFiles=0;
	/**
	 * Expected count of unquoted semicolons per line; 0 until the first line after the header sets
	 * it, and reset to 0 after each file.
	 */
	private int semikolon=0;
	private int zeilen=0;
	private String zeile="";
	private int maxZeilen=0;
	/**
	 * Once true it stays true for the rest of run, so the read loops of this and all later files
	 * stop and no data are delivered.
	 */
	private boolean fehler=false;
	/** das Feld der Buchungen  **/
	private DatevDaten daten;
	private int fehlerzeile=0;
	private boolean datev=false;
	private Vector<String> konten = new Vector<String>();
	private Vector<String> sortkonten = new Vector<String>();
	private boolean fullOn=false;
	
	/**
	 * Fields of the Buchung built from the current line; jahr is taken once per file from the
	 * header line.
	 */
	private int betrag;
	private int soll;
	private int haben;
	private String beleg1;
	private String beleg2;
	private short tag;
	private short monat;
	private short jahr;
	private String text;
	private boolean sollHaben;
	private Buchung buchung;
	private String encoding="";
	
	
	
	/**
	 * @param selectedFiles die einzulesenden Dateien
	 * @param encoding der Charsatz in dem die Datei vorliegt
	 */
	public DatevOrganisator(Buchhalter buchhalter, JFrame frame, File[] selectedFiles, String encoding) {
		this.buchhalter=buchhalter;
		this.frame=frame;
		this.selectedFiles=selectedFiles;
		this.encoding=encoding;
	}
	
	/**
	 * Starte Einlesethread
	 */
	@Override
	public void run() {

		daten=null;
		anzahlFiles = selectedFiles.length;
		int counter;		// wieviel Semikolons haben wir?
		int stellen=0;
		if (fullOn) System.out.println("Anzahl Dateien: "+anzahlFiles);
		// Progress runs in determinate mode with one step per file; it becomes indeterminate only
		// while the data are posted at the end.
		buchhalter.datevProgressIntermediate(false);
		buchhalter.setDatevMax(anzahlFiles);
		BufferedReader bufReader=null;
		try {
			for (int i=0;i<anzahlFiles;i++) {
				buchhalter.setDatevStatus(i);;
				dateiName=selectedFiles[i].getAbsolutePath();
				bufReader = null;
				// Encoding übergeben ist wichtig
				bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(selectedFiles[i]), encoding));
				char semi=';';
				char delimiter='"';
				char sChar='S';
				counter=0;
				zeilen=0;
				maxZeilen=0;
				boolean delQuantum=false;
				boolean gelesen=false;
				// Quote characters toggle delQuantum, so semicolons inside quoted text are not
				// counted: the line a;"b;c";d counts 2.
				while (!fehler && (zeile = bufReader.readLine()) != null) {
					gelesen=true;				// mindestens eine Zeile wurde gelesen
					counter=0;
					delQuantum=false;
					for (int j=0;j<zeile.length();j++) {
						if (zeile.charAt(j)==delimiter) {		// Anführungszeichen schalten den Textbereich um
							if (delQuantum) {
								delQuantum=false;
							} else {
								delQuantum=true;
							}
						}
						if (!delQuantum && zeile.charAt(j)==semi) {	// Auf Semicolon wird nur außerhalb der Anführungszeichen verglichen
							counter++;
						}
					}
					if (zeilen<1) {			// Kopfzeile, ab nun Semikoladenanzahl gültig
						if (fullOn) System.out.println(dateiName+" Zeile: "+zeilen+"; Semikolon: "+counter);
					} else if (0==semikolon) {
						semikolon=counter;
					} else if (semikolon!=counter) {
						fehler=true;
						fehlerzeile=zeilen;
						System.err.println(dateiName+" Fehler in Zeile: "+fehlerzeile+" Semikolon: "+semikolon+" Counter: "+counter);
						JOptionPane.showMessageDialog(frame,
								"Es gab einen Fehler bei der Datei:\n"+dateiName+""
								+ "\nFehler in Zeile: "+fehlerzeile+" Semikolon: "+semikolon+" Counter: "+counter,
								"Dateifehler",
								JOptionPane.ERROR_MESSAGE);
						semikolon=counter;
					}
					zeilen++;	
					maxZeilen++;
				}
				if (fullOn) System.out.println(dateiName+" Zeilen: "+zeilen+" "+semikolon);
				bufReader.close();
				// An empty file counts as an error.
				if (!gelesen) {
					fehler=true;
				}
				
				// jetzt das File noch mal einlesen
				if (!fehler) {
					stellen=1;
					// The new DatevDaten copies the bookings of the files read so far and reserves
					// zeilen-1 further slots, zeilen being this file's line count from the first
					// pass.
					daten = new DatevDaten(daten,zeilen-1);
					bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(selectedFiles[i]), encoding));
					zeilen=0;
				    while (!fehler && (zeile = bufReader.readLine()) != null) {
						if (zeilen==0) {
							// The year comes from the first four characters of header field 12 and
							// applies to every booking of this file.
							jahr=Short.parseShort(zeile.split(";")[12].substring(0,4));
						} else {
							String[] split=zeile.split(";");
							// When a plain split gives exactly 114 fields, only enclosing quotes
							// are removed; a field of just two quotes becomes empty.
							if (split.length==114) {
								for (int k=0; k<split.length;k++) {	// umschließende Anführungszeichen entfernen
									if (split[k].length()>0 && split[k].charAt(0)==delimiter && split[k].charAt(split[k].length()-1)==delimiter) {
										if (split[k].length()>2) {
											split[k]=split[k].substring(1,split[k].length()-1);
										} else {
											split[k]="";
										}
									}
								}
							} else {
								// Otherwise fields are cut by hand, honouring quotes: a field is
								// stored when its unquoted closing semicolon is reached, as the
								// text between its quotes if it had any, else as the raw text
								// since the previous semicolon; fields beyond 114 are dropped.
								split=new String[114];
								int beginn=0;
								int ende=0;
								int iSpalte=0;
								int pStart=0;
								int hasBody=0;
								for (int j=0;j<zeile.length();j++) {
									if (zeile.charAt(j)==delimiter) {
										if (delQuantum) {
											delQuantum=false;
											ende=j;
										} else {
											delQuantum=true;
											beginn=j;
											hasBody=1;
										}
									}
									if (!delQuantum && zeile.charAt(j)==semi) {
										if (iSpalte<114) {
											if (hasBody!=0) {
												if (beginn+1>ende) {
													split[iSpalte]="";
												} else split[iSpalte]=zeile.substring(beginn+1, ende);
											} else {
												split[iSpalte]=zeile.substring(pStart, j);
											}
											iSpalte++;
										}							
										pStart=j+1;
										hasBody=0;
									}
								}
							}
							if (fullOn && zeilen>1 && zeilen<4) for (int k=0;k<114;k++) System.out.println("split["+k+"]= \""+split[k]+"\"");
							if (zeilen>1) {
								// Amount in hundredths: "12,5" gives 1250 and "12" gives 1200.
								betrag=daten.stringToInt(split[0]);
								// An empty account field becomes account 0.
								if ("".equals(split[6])) {
									soll=0;
								} else {
									soll=Integer.parseInt(split[6]);
								}
								if ("".equals(split[7])) {
									haben=0;
								} else {
									haben=Integer.parseInt(split[7]);
								}
								beleg1=split[10];
								beleg2=split[11];
								// Field 9 holds day and month as ddmm; a three-digit value is
								// padded, so "512" gives day 5, month 12.
								if (split[9].length()<4) split[9]="0"+split[9];
								tag=Short.parseShort(split[9].substring(0, 2));
								monat=Short.parseShort(split[9].substring(2, 4));
								text=split[13];
								// S1-Spalte Ereigniskennzeichen S: Soll, H: Haben
								if (split[1].charAt(0)==sChar) {
									sollHaben=true;
								} else {
									sollHaben=false;
								}
								if (fullOn && zeilen>1 && zeilen<4) {
									if (sollHaben) {
										System.out.println("Zeile: "+zeilen+" B:"+betrag+" S/H: S K:"+soll+" H:"+haben+" B1: "+beleg1+" B2: "+beleg2+"\nTag: "+tag+" Monat: "+monat+" Jahr: "+jahr+"\n"+text);
									} else {
										System.out.println("Zeile: "+zeilen+" B:"+betrag+" S/H: H K:"+soll+" H:"+haben+" B1: "+beleg1+" B2: "+beleg2+"\nTag: "+tag+" Monat: "+monat+" Jahr: "+jahr+"\n"+text);
									}
								}
								buchung = new Buchung(betrag,soll,haben,beleg1,beleg2,tag,monat,jahr,text,sollHaben);
								daten.setBuchung(buchung);
							}
						}
						zeilen++;
				    }
					bufReader.close();
				}
				semikolon=0;
			}
		} catch (IOException e) {
			fehler=true;
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
				    "Es gab einen Fehler bei der Datei:\n"+dateiName,
				    "Dateifehler",
				    JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			fehler=true;
			System.err.println("Es gab einen Fehler bei der Datei:\n"+dateiName+"\n"+e.toString()+"\n"+e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
				    "Es gab einen Fehler bei der Datei:\n"+dateiName+"\n"+e.toString(),
				    "Dateifehler",
				    JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				// Closes a reader left open when an exception interrupted a pass.
				if (null!=bufReader) bufReader.close();
			} catch (IOException e) {
			}
		}
		buchhalter.datevProgressIntermediate(true);
		buchhalter.setDatevStatus(anzahlFiles);
		// kontieren builds the account tables before the data reach the Buchhalter; nothing is
		// delivered after an error or when daten was never created.
		if (!fehler && null!=daten) {
			daten.kontieren();
			buchhalter.datevGeladen(daten);
		}
		buchhalter.datevProgressIntermediate(false);
	}

	/**
	 * echeckt, ob die erste Zeile ungefähr passt
	 * @param s die Zeile zur Ansicht, muß mindestens sechs Zeichen beinhalten
	 * @return true bei Erfolg
	 */
	private boolean pruefeDatev(String s) {
		boolean result=false;
		String vergleich="\"EXTF\"";
		// s needs at least six characters, or substring throws; the result is true only if they
		// are EXTF in double quotes.
		if (vergleich.equals(s.substring(0,6))) result=true;
		System.out.println("JAAA, es ist DATEV!");
		return result;
	}
	
	/**
	 * Gegenkonten ohne Doppelte aufsteigend sortiert in sortkonten übernehmen
	 */
	private void sortiereVector() {
		int max =konten.size();
		String[] check = new String[max];
		// Each element after the first is compared with the earlier ones; a duplicate leaves an
		// empty entry in check so that check stays aligned by index with konten.
		try {
			check[0]=konten.firstElement();
			for (int i=1; i<max; i++) {
				boolean neu=true;
				String neuer=konten.elementAt(i);
				int j=0;
				while (neu && j<i) {
					if (neuer.equals(check[j])) {
						neu=false;
						System.out.println("Falsch: "+neuer+" "+check[j]);
					}
					j++;
				}
				if (neu) {
					if (sortkonten.isEmpty()) {
						sortkonten.addElement(neuer);
					} else {
						boolean ende = true;
						int k=0;
						// A new account is inserted before the first entry with a larger numeric
						// value: with [1200, 8400] and "4400" the loop finds 8400 at k=1 and
						// yields [1200, 4400, 8400]; if none is larger it is appended.
						while (ende && k<sortkonten.size()) {
							if (Integer.parseInt(sortkonten.elementAt(k))>Integer.parseInt(neuer)) {
								sortkonten.insertElementAt(neuer, k);
								k=sortkonten.size();
								ende=false;
							}
							k++;
						}
						if (ende) sortkonten.addElement(neuer);
					}
					check[i]=neuer;
				} else {
					check[i]="";
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println("Schwerer Fehler: Außerhalb des Vectors!\nMax: "+max);
		} catch (NumberFormatException f) {
			System.err.println("Schwerer Fehler: Konto nicht als Integer darstellbar!");
		}
	}
	
	/**
	 * Erzeugt einen Dialog, um ein Konto auswählen zu können
	 * @return Index des ausgewählten Kontos oder 0, wenn keines ausgewählt wurde
	 */
	private int kontoDialog() {
		int result=0;
		String[] besetzt = new String[sortkonten.size()];
		for (int i=0;i<sortkonten.size();i++) {
			besetzt[i]= new String(sortkonten.elementAt(i));
		}
		String kontonummerString = (String)JOptionPane.showInputDialog(
                frame,
                "Auswahl des Kontos:",
                "Customized Dialog",
                JOptionPane.PLAIN_MESSAGE,
                null,
                besetzt,
                "ham");
		if (kontonummerString==null || kontonummerString.length()<=0) {
			result=0;
			System.out.println("Keine Auswahl ist auch eine Auswahl");
		} else {
			// If an entry appears more than once, the last matching index is returned.
			for (int i=0;i<sortkonten.size();i++) {
				if (sortkonten.elementAt(i).equals(kontonummerString)) result=i;
			}
		}
		return result;
	}

}
