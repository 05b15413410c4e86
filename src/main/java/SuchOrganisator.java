import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Runs the FindeSumme workers, collects their solutions, and builds the result table shown through
 * the Buchhalter.
 */
public class SuchOrganisator extends Thread {
	private int threads = 1;
	private int threadIndex = 0;
	private Daten daten;		// Daten der aktuellen Suche
	private Vector<Daten> summen;
	private Buchhalter bh;
	
	private FindeSumme [] fs;	// TODO Neu in Vector wandeln um Arraygröße zu verändern
	private boolean[] threadFS;
	
	private int loesungen = 0;
	private int sehrgut = 0;
	public final int maxDifferenz = 1999999999;
	private int minPos = 9999999;
	private int maxPos = 0;
	
	private int status = 0;
	private int maxStatus = 0;
	private double maxDStatus = 0d;
	private double dStatus = 0d;
	private double dOneP = 0d;
	private int prozent = 0;
	private int prozentHochrechnung = 0;
	
	private Double doubleNum;
	
	private int stand = 0;	// TODO wird noch gebraucht?
	private int laufend = 0;
	private int bis = 0;
	private OrgaTimer timer;
	private int maxFinder = 1000;
	
	private boolean threado;	// ist Threading aktiviert?
	private boolean vario;		// ist variable Laufzeit aktiviert?
	private boolean identi;		// ist Identitätsprüfung aktiviert?
	private boolean negativ = false;	// sollen negative Summandenfelder zugelassen werden?
	
	private boolean binVergleich = false;
	private VergleichData vd;	// Nach erfolgreicher Vergleichssuche führt die SO einen Vergleich durch
	
	private int sort[];			// Verwaltung der Reihenfolge der Anzeige bei Sortierung
	private int sort_merge[];	// Temporäres Array für die Sortierung
	private int auswahl = 0;	// Auswahl des Kriteriums zur Zusammenführung
	
	private long Startzeit;
	private long Endzeit;
	private long dauer = 0l;
	private boolean EndzeitWartenEnde = false;
	private int statusnummer = 0;
	
	private boolean duplikateAnzeigen = true;
	
	private int anzahlOriginal = 0;	// Anzahl der Lösungen ohne Duplikate
	
	
	public SuchOrganisator(Buchhalter bh, int thr, Daten d, boolean t, boolean v, boolean id, boolean negativ) {
		timer = new OrgaTimer(this);
		this.bh = bh;
		
		if (0 < thr) this.threads = thr; // Threads muss mindestens 1 sein.
		// TODO Threads anpassen wenn größer als Anzahl der Möglichkeiten
		
		daten = d;
		threadIndex = bh.getThreadIndex();
		// Below 21 possibilities a single worker at index 0 is used. This must be settled before
		// suchDoppelte receives the index.
		if(daten.maxSuch() < 21) {
			threads = 1;			// Wenige Möglichkeiten, mehrere Threads nicht sinnvoll.
			threadIndex = 0;		// zudem zu nutzender Index ist immer 0
		}
		d.suchDoppelte(threadIndex);
		d.sindDoppelt();
		
		fs =  new FindeSumme[threads];
		threadFS = new boolean[threads];
		System.out.println("fs[" + threads + "]");
		summen = new Vector<Daten>();
		vario = v;
		identi = id;
		threado = t;
		this.negativ = negativ;
		}
	
	public void binVergleich(VergleichData vd) {
		binVergleich = true;
		this.vd = vd;
	}
	
	@Override
	public void run() { 
		Startzeit = System.currentTimeMillis();
		
		if (binVergleich) bh.setStatusVergleich(false, 0);
		else bh.setStatus(0);
		
		bis = daten.maxSuch();
		maxStatus = 100;
		maxStatus = bis*(threads +1) - (threads +1) * bh.getThreadIndex();
		
		if (0 < bis) {
			if (binVergleich) bh.setMaxVergleich(false, bis);
			else {
				bh.setStatusMax(100);
				maxStatus = 100;
				// One percent equals 2^(bis-threadIndex-1)/100 progress steps. For example, bis=24
				// and threadIndex=3 give 1048576 steps, about 10486 per percent.
				maxDStatus = Math.pow(2d, (bis-threadIndex-1));
				dOneP = maxDStatus/100d;
			}
			
			stand = 0;
			String s = "";
			do {
				// All workers are created before any starts. Only worker 0 gets true as its last
				// argument.
				if (stand == 0)
					fs[stand] = new FindeSumme(this, stand, threadIndex, daten, negativ, true);
				else
					fs[stand] = new FindeSumme(this, stand, threadIndex, daten, negativ, false);
				s += "+";
				laufend++;
				stand++;
			} while(stand < threads);
			int stand2 = stand;
			if (stand == threads) stand--;
			timer.start();
			for(int i = 0; i < stand2; i++) {
				fs[i].start();
				s += "-";
				threadFS[i] = true;
			}
			System.out.println("Stand / Threads:" + s);
			
		}
		bh.setProgTimeString(daten.maxSuch());
	}
	
	/**
	 * Synchronized because workers report from their own threads. In comparison mode the first hit
	 * ends the search. Otherwise a clone is stored, not the worker's object.
	 */
	public synchronized void gefunden(Daten d) {
		loesungen++;						// zählt die Anzahl der gefundenen Lösungen
		
		if (binVergleich) {
			beenden();
		} else {
			Daten d2 = new Daten(d, true);		// true nur bei Klonen
			summen.add(d2);						// sammelt gefundene Lösungen
			bh.setLoesungen(loesungen);			// informiert den Buchhalter
			
			if (d.sehrgut()) bh.setSehrGut(++sehrgut);
			if (d.getAnzahlPos() > maxPos) maxPos = d.getAnzahlPos();
			if (d.getAnzahlPos() < minPos) minPos = d.getAnzahlPos();
			bh.setPos(minPos, maxPos);
			// The search stops once maxFinder solutions are found, 1000 unless set. setMaxFinder
			// ignores values below 1.
			if (loesungen >= maxFinder) beenden();
			
		}
	}
	
	public synchronized int addProgress() {
		if (binVergleich) {
			status++;
			bh.setStatusVergleich(false, status);
		} else {
			dStatus++;
			// dStatus counts steps within the current percent. When it passes one percent it is
			// reset, and stups is told to recompute the estimate.
			if (dStatus>dOneP) { dStatus=0d; prozent++; // ein weiteres Prozent erreicht
				bh.setStatus(prozent);
				EndzeitWartenEnde = true;
			}	
		}
		return -1;
	}
	
	public void beenden() {
		for (int i = 0; i < threads; i++)
			fs[i].fertigWerden();
		bh.setStop();
		
	}
	
	public void setMaxFinder(int mf) {
		if (0<mf) maxFinder = mf;
	}
	
	// Rückmeldung beim Ende einer FindeSumme() Instanz
	public synchronized void ende(int i) {
		
		if(0 <= i && i < threads) {
			System.out.println("Thread "+i+" beendet.");
			threadFS[i] = false;
			// Staffelübergabe wenn Thread X mit Staffel endet
			if(statusnummer == i) {
				System.out.println("Thread " + i + " hat Staffelstab fallengelassen.");
				if(prozent<80) {
					int nr = 0;
					while(nr < threads && !threadFS[nr])
						nr++; // Nr suchen an die Staffel übergeben wird
					if (nr<threads && threadFS[nr]) {
						fs[nr].statusgabe();
						statusnummer = nr;
						System.out.println("Staffelübergabe an Thread: "+nr+" bei "+prozent+"%.");
					}
				} else
					System.out.println("Keine Staffelübergabe bei "+prozent+"%.");
			}
			
		}
		laufend--;
		
		if(0 == laufend) {
			bh.wirdBeendet();
			
			System.out.println("Gefundene Lösungen: " + loesungen);
			
			status++;
			if (binVergleich) bh.setStatusVergleich(false, status);
			else bh.setStatus(status);
			
			for (int n = 0; n < loesungen; n++) {
				Daten d = summen.get(n);
			}
			
			if (!binVergleich) {
				// The status maximum covers the table phase: bis, plus two steps per solution,
				// plus one.
				bh.setStatusMax(bis + loesungen + loesungen +1 );
				SummandenTableModel stm = new SummandenTableModel();
				MySFCellRenderer msfcr = new MySFCellRenderer(daten.getMaxData(), loesungen);
				// Row 0 holds the input values, and solution n goes to row n+1.
				stm.setData(loesungen + 1, daten.getMaxData(), bh.getGenauigkeit());
				int [] eingabe = bh.getEingabeDaten();
				System.out.println("SO: "+eingabe.length);
				for (int n = 0; n < eingabe.length; n++)
					stm.setWerte(0, n, eingabe[n]);
				bh.setStatus(++status);
				int minAbwDavon = maxDifferenz;
				int minAbwPlus = maxDifferenz;
				int maxAbwDavon = 0;
				int maxAbwPlus = 0;
				int anzahlOriginale = 0;
				int sehrGut = 0;
				int a;
				// Each original marks every later solution it matches via setDuplikat, and
				// solutions already marked are never used as a reference. The duplicate flag
				// therefore depends on the order in summen.
				for (int n = 0; n < loesungen; n++) {
					int [] lf = summen.get(n).getLoesungsfeld();
					if(summen.get(n).getDuplikat()) {
						stm.setWerte(n+1, summen.get(n).sehrgut(), true, false);
						msfcr.setWerte(n+1, summen.get(n).sehrgut(), true, false);
						for(a = 0; a < lf.length; a++)
							if(lf[a] != 0)msfcr.setNie(a, false);
						
					} else {
						anzahlOriginale++;
						stm.setWerte(n+1, summen.get(n).sehrgut(), false, false);
						msfcr.setWerte(n+1, summen.get(n).sehrgut(), false, false);
						if(summen.get(n).sehrgut())sehrGut++;
						
						// nachfolgende Lösungen auf Duplikat prüfen
						for (int k = n+1; k < loesungen; k++) {
							// Only the first pass over the later solutions advances the status,
							// which matches the two loesungen terms in the status maximum.
							if ( n == 0 ) bh.setStatus(++status);
							summen.get(k).setDuplikat(summen.get(n));
						}
						
						// "Niemals"-Markierung für benutzte Spalten aufheben
						for(a = 0; a < lf.length; a++)
							if(lf[a] != 0)msfcr.setNie(a, false);
					}
					stm.setSumme(n+1, summen.get(n).getSumme());
					int sa = summen.get(n).getSummenAbweichung();
					stm.setAbweichung(n+1, sa);
					// Zero deviations are ignored. Davon tracks the magnitude and Plus only the
					// positive side. For example, -5 and 3 give minAbwDavon 3, maxAbwDavon 5,
					// minAbwPlus 3 and maxAbwPlus 3. maxDifferenz remains where no value was
					// found.
					if (0 != sa) {
						if (0 > sa) {
							if(minAbwDavon > -sa) minAbwDavon = -sa; //Positive MinAbw wird immer gespeichert
							if(maxAbwDavon < -sa) maxAbwDavon = -sa;
						} else {
							if(minAbwDavon > sa) minAbwDavon = sa; //Positive MinAbw wird immer gespeichert
							if(maxAbwDavon < sa) maxAbwDavon = sa;
						}
						
						if(0 <= sa) {
							if(minAbwPlus > sa) minAbwPlus = sa;		//Im Positiven wird min immer gespeichert
						}
						if(maxAbwPlus < sa) maxAbwPlus = sa; 
					}
					if(0<sa)
						stm.setPosAbweichung(n+1, sa);
					stm.setPositionen(n+1, summen.get(n).getAnzahlPos());
					for (a = 0; a < lf.length; a++) {
						stm.setWerte(n+1, a, lf[a]);
					}
					bh.setStatus(++status);
					bh.setDifferenzen(minAbwDavon, minAbwPlus, maxAbwDavon, maxAbwPlus);
				}
			
			timer.ende();
			bh.setTableModel(stm, msfcr);
			Endzeit = System.currentTimeMillis();
			bh.setTime(true, Endzeit - Startzeit);
			bh.setLoesungen(anzahlOriginale, loesungen);
			bh.setSehrGut(sehrGut, sehrgut);
			bh.setStatusMax(100);
			bh.setStatus(100);
			bh.setBeendet();
			} else timer.ende();
		}
	}

	public void stups() {
		Endzeit = System.currentTimeMillis();
		bh.setTime(true, Endzeit - Startzeit);
		if(EndzeitWartenEnde) {
			prozentHochrechnung = prozent -1;
			if(0 >= prozentHochrechnung) prozentHochrechnung = 1;
			// Hochrechnung der Gesamtdauer aus dem bisherigen Fortschritt
			bh.setProgTime((Endzeit - Startzeit)/prozentHochrechnung * (100-prozentHochrechnung) + (Endzeit - Startzeit));
			EndzeitWartenEnde = false;
		}
	}
	
    
    // Führt sort[leftStart .. leftFinish] und sort[leftFinish+1 .. rightFinish] zusammen
    void merge(int leftStart, int leftFinish, int rightFinish) {
        int tmp = 0;
        int right = leftStart;
        // linke Hälfte ins Hilfsarray kopieren
        while (right <= leftFinish)
        	sort_merge[tmp++] = sort[right++];
        int left = 0;
        int pos = leftStart;
        
        switch(auswahl) {
        // Ties take the left element, so the sort keeps the earlier order for equal keys. Any
        // auswahl other than 0 or 1 leaves the range unchanged.
        case 0:	while (pos < right && right <= rightFinish) {
        			if (summen.get(sort_merge[left]).getAnzahlPos() <= summen.get(sort[right]).getAnzahlPos())
        				sort[pos++] = sort_merge[left++];
        			else
        				sort[pos++] = sort[right++];
        		}
        		break;
        case 1:	while (pos < right && right <= rightFinish) {
        			if (summen.get(sort_merge[left]).getSummenAbweichung() <= summen.get(sort[right]).getSummenAbweichung())
        				sort[pos++] = sort_merge[left++];
        			else
        				sort[pos++] = sort[right++];
        		}
        		break;
        default:
        		break;
        }
        // Rest der linken Hälfte zurückschreiben
        while (pos < right)
        	sort[pos++] = sort_merge[left++];
    }

    
    
	
    private int max(int a, int b) {
        return (a > b) ? a : b;
    }

    /**
     * Toggles duplicate display. It takes effect only on the next sortieren.
     */
    public void setDuplikate() {
    	duplikateAnzeigen = !duplikateAnzeigen;
    }
    
    public void sortieren() {
		// Prüfung auf Art der Sortierung
		//	Reihenfolge aufgrund der Position (0) oder Summenabweichung (1)
    	int schleife = 0;
    	
    	anzahlOriginal = 0;
    	// unabhängig ob Duplikate angezeigt werden sollen...
    	// ermitteln der Anzahl der Originale
    	for( int i = 0; i < loesungen; i++) {
    		if (!summen.get(i).getDuplikat()) // Wenn kein Duplikat
    			anzahlOriginal++;
    	}
    	
    	
    	auswahl = bh.getAuswahl();
    	
    	if(duplikateAnzeigen) // ermittelt die Länge der Feldarrays
    		schleife = loesungen;	// Sollen Duplikate angezeigt werden
    	else
    		schleife = anzahlOriginal;	// Sollen nur Originale angezeigt werden
    	
    	// Sized to the rows shown: all solutions, or only the originals.
    	sort = new int[schleife];
    	sort_merge = new int[schleife];
    	
    	// wenn Duplikate mit angezeigt werden sollen, wird normal sortiert
    	// sollen keine Duplikate angezeigt werden, werden die Duplikate rausgefiltert
    	int k = 0;
    	for(int i = 0; i < loesungen; i++) {
    		if(duplikateAnzeigen) {
    			sort[i] = i;
    			sort_merge[i] = i;
    		} else
    		if (!summen.get(i).getDuplikat()) {
    			sort[k] = i;
    			sort_merge[k++] = i;
    		}
    		// Stops scanning once every slot for the shown rows is filled.
    		if (k==schleife) i = loesungen;
    	}
    	
    	int i = 0;
    	if(!duplikateAnzeigen) {
    		System.out.println("Keine Duplikate anzeigen!");
    		for(; i < schleife; i++)
    		if (summen.get(sort[i]).getDuplikat()) {
    			System.out.println("Duplikate!!! "+i);
    		}
    	}
    	
    	// Bottom-up Mergesort über die Indizes in sort
    	int passNr = 0; //wievielte Iteration
    	bh.setStatusMax(schleife);
    	// Bottom-up mergesort with run width i2 doubling each pass. Runs are taken from the end,
    	// so a shorter leftover run lands at the front, where max(...,0) clamps it. For
    	// schleife=5: merge(3,3,4) and merge(1,1,2), then merge(1,2,4), then merge(0,0,4).
    	for ( int i2 = 1; i2 < schleife; i2 += i2 ) {
    		bh.setStatus(passNr++);
    		for ( int j2 = schleife-1-i2; j2 >= 0; j2 -= i2+i2 ) {
    			merge( max(j2-i2+1, 0), j2, j2+i2 );
    		}
    	}
    	
		bh.setStatus(schleife);
		SummandenTableModel stm = new SummandenTableModel();
		stm.setData(schleife + 1, daten.getMaxData(), bh.getGenauigkeit());
		MySFCellRenderer msfcr = new MySFCellRenderer(daten.getMaxData(), schleife);
		
		int [] eingabe = bh.getEingabeDaten();
		
		for (k = 0; k < eingabe.length; k++)
			stm.setWerte(0, k, eingabe[k]);
		int minAbwDavon = maxDifferenz;
		int minAbwPlus = maxDifferenz;
		int maxAbwDavon = 0;
		int maxAbwPlus = 0;
		int index = 0;
		
		for (i = 0; i < schleife; i++) {
			index = sort[i];
			int [] lf = summen.get(index).getLoesungsfeld();
			stm.setWerte(i+1, summen.get(index).sehrgut(), summen.get(index).getDuplikat(), false);
			msfcr.setWerte(i+1, summen.get(index).sehrgut(), summen.get(index).getDuplikat(), false);
			stm.setSumme(i+1, summen.get(index).getSumme());
			int sa = summen.get(index).getSummenAbweichung();
			stm.setAbweichung(i+1, sa);
			for(k = 0; k < lf.length; k++)
				if(lf[k] != 0)msfcr.setNie(k, false);
			if (0 != sa) {
				if (0 > sa) {
					if(minAbwDavon > -sa) minAbwDavon = -sa; //Positive MinAbw wird immer gespeichert
					if(maxAbwDavon < -sa) maxAbwDavon = -sa;
				} else {
					if(minAbwDavon > sa) minAbwDavon = sa; //Positive MinAbw wird immer gespeichert
					if(maxAbwDavon < sa) maxAbwDavon = sa;
				}
				
				if(0 <= sa) {
					if(minAbwPlus > sa) minAbwPlus = sa;		//Im Positiven wird min immer gespeichert
				}
				if(maxAbwPlus < sa) maxAbwPlus = sa; 
			}
			if(0<sa)
				stm.setPosAbweichung(i+1, sa);
			stm.setPositionen(i+1, summen.get(index).getAnzahlPos());
			for (k = 0; k < lf.length; k++) {
				stm.setWerte(i+1, k, lf[k]);
			}
		}
		
		bh.setTableModel(stm, msfcr);
   }
    
    
	// Exportiert die Tabelle als Semikolon-getrennte Textdatei (UTF-8)
	public void exportieren(File f, SummandenTableModel stm) {
		int c = stm.getColumnCount();
		int r = stm.getRowCount();
		int inc = 0;
		bh.setStatusMax(r+1);
		bh.setStatus(inc);
		try {
			try (FileOutputStream fow = new FileOutputStream(f)) {
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fow, "UTF-8"));
				// Every field, including the last, is followed by a semicolon.
				for(int i = 0; i < c; i++) {
					bw.write(stm.getColumnName(i));
					bw.write(";");
				}
				bh.setStatus(++inc);
				bw.newLine();
				for (int ro = 0; ro < r; ro++) {
					bh.setStatus(++inc);
					for(int co = 0; co < c; co++) {
						// Rows below getMaxData are rewritten through stringToInt and intToString.
						if (ro < daten.getMaxData())
							bw.write(bh.intToString(bh.stringToInt((String)stm.getValueAt(ro, co) )));
						else
							bw.write((String)stm.getValueAt(ro, co));
						bw.write(";");
					}
					bw.newLine();
				}
				bw.flush();
				fow.flush();
				fow.close();
			} catch (Exception e) {
				System.err.println(e);
				JOptionPane.showMessageDialog(bh, "Es gab einen Fehler bei der Datei:\n"+f.getAbsolutePath(), "Dateifehler", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} finally { }
		// Runs only when writing succeeded.
		bh.ladenSpeichernFertig();
	}
	
	/**
	 * Moves each nonzero value of the selected row to the last free later position whose input
	 * value equals it. Table row is s+1.
	 */
	public void verschieben(int s, SummandenTableModel stm) { // s zeigt auf den Index
				
		
		// Falls back to the original order if sortieren has not run yet.
		if (null == sort) {
			sort = new int[summen.size()];
			for (int i = 0; i < summen.size(); i++) 
				sort[i] = i;
			//für tabelle bei 1 (0 sind Füllwerte)
		}
		
		int [] lf = summen.get(sort[s]).getLoesungsfeld();
		int [] lf2 = new int [lf.length];
		for(int i = 0; i < lf.length; i++)
			lf2[i] = lf[i];
		
		//Laufzeit O(n²)
		if (0 < lf.length) {
			// true marks a position that is still zero and may receive a value.
			boolean frei[] = new boolean[lf.length]; // aktuell nicht gesetzte
			for (int i = 0; i < lf.length; i++)
				if (lf[i] != 0)
					frei[i] = false;
				else
					frei[i] = true;
			for (int i = 0; i < lf.length; i++) {
				if(lf[i] != 0) {
					int y = lf[i];			// = Wert der Stelle
					int s2 = lf.length-1;	// überprüfbare Stelle im lf
					boolean weiter = true;
					
					// von hinten eine freie Stelle mit gleichem Datenwert suchen und den Wert dorthin verschieben
					while(weiter && s2 > i && s2 < lf.length) {
						if (frei[s2] && y == daten.getDaten(s2)) {
							stm.setWerte(s+1, i, 0);
							stm.setWerte(s+1, s2, lf[i]);
							lf2[i] = 0;
							lf2[s2] = y;
							frei[s2] = false;
							weiter = false;
						}
						if (weiter) s2--;
					}
				}
			}
		}
	}
}
