/*
 * Holds the cells of a CSV table as a string grid with a status and a number per row, works out
 * which columns hold dates and debit/credit amounts, and turns amounts into fixed-point ints. The
 * per-column candidate flags datum, soll and haben start at 1 and are narrowed row by row by the
 * block versions of istDatum and istSollHaben. getDatumsSpalte, getSollSpalte and getHabenSpalte
 * then pick the first remaining column, so they need the rows scanned first and the date column
 * chosen before the amount columns. setzeGUIDaten stores the chosen columns and options and
 * rebuilds the running balance that getSaldo caches, while sortieren reorders rows by their parsed
 * date with a bottom-up merge sort. In DATEV mode a separate row count and a shadow instance with
 * per-row links are used.
 */
import java.util.regex.Pattern;

/**
 * Ist das Innere der CSV-Datei
 */
public class DateiDaten {

    /**
     * Cell texts indexed [row][column]; cells never written stay null, which getText turns into an
     * empty string.
     */
    private String[][] daten; // Daten aus der CSV-Datei
    private int spalten, zeilen; // Spalten- und Zeilenzahl
    /**
     * Row count used instead of zeilen by getZeilen, getVisibleZeilen and getZeile while DATEV
     * mode is on.
     */
    private int datevzeilen;
    /**
     * Per row, the index of the matching row in the shadow instance kurz, set by setZeile; 0 when
     * never set.
     */
    private int[] zeile; // Liste von Kurzverweisen
    /**
     * status and ziffern are indexed by row; datum, soll and haben are indexed by column, with 1
     * meaning the column is still a candidate and 0 meaning it has been ruled out.
     */
    private int[] status, ziffern, datum, soll, haben; // Listen von "Eigenschaften"
    /**
     * saldo holds, for each row, the sum of getBuchwert over that row and all rows before it.
     */
    private int[] summe, saldo; // Summenspalte
    /**
     * True while getSaldo may answer from the saldo array without recomputing it.
     */
    private boolean saldofertig = false; // Schalter

    /**
     * When set through setGUIVorzeichen, getBuchwert adds the haben amount instead of subtracting
     * it.
     */
    private boolean vorzeichen = false;

    /**
     * Highest number handed out by getNextZiffer; resetStatus returns it to 0, so numbering
     * restarts at 1.
     */
    private int maxZiffer = 0; // maximale Nummer

// ------------------ Status 
    public static final int status_LEER = 0; // Standard, unbehandelt
    /**
     * Any value other than status_LEER marks a row as handled, so getVisibleZeilen stops counting
     * it and istStatus returns false for it.
     */
    public static final int status_GEFUNDEN = 1; // sicher zugewiesen
    public static final int status_SAMMLER = 2; // sicher zugewiesen zu Sammler
    public static final int status_GEFUNDEN_WEIT = 3; // weit zugewiesen
    public static final int status_SAMMLER_WEIT = 4; // weit zugewiesen zu Sammler
    public static final int status_STORNO = 5; // mit anderem Sollsaldo 0 --> Storno
    public static final int status_SALDO = 6; // Sollsaldo 0 (voll verrechnet)
// ------------- Status bis hier
    private boolean datev = false; // Datev-Inhalt
    private boolean jahreszahlen = false; // Vierstellige Jahreszahlen
    /**
     * Shadow instance stored by setInvinsible and returned by getInvinsible; the links in zeile
     * point into its rows.
     */
    private DateiDaten kurz = null; // Zeiger für DATEV-Modus

// ------------------GUI-Einstellungen 
    private int wahlDatum = -1; // Datumsspalte
    private int wahlSoll = -1; // Sollspalte
    private int wahlHaben = -1; // Habenspalte
    /**
     * Scale used by stringToInt: 100 stores amounts as whole cents, so 12,34 becomes 1234.
     */
    private int genauigkeit = 100; // Cent
    private boolean stornoFirst = true; // Storno zuerst prüfen
    private boolean zeilenOhneDatum = false; // nur Zeilen mit Datum anzeigen
    /**
     * Summanden and ohneDatumRCB are only stored here by setzeGUIDaten and handed out through
     * their getters.
     */
    private boolean Summanden = true; // Mehrere Buchungsbeträge addieren
    private boolean ohneDatumRCB = true; // Zuweisungsversuch ohne Datum
// ------------------ bis hier GUI-Einstellungen

    // Sortier-Hilfsfelder
    private int sort[];
    /**
     * Scratch buffer for merge, holding a copy of the left run while it is merged back into sort.
     */
    private int sort_merge[];
    /**
     * Per-row sort key built by machDatum; sort holds the row indices that are permuted by these
     * keys.
     */
    private int datumInt[];

    /**
     * Konstruktor
     * @param zeilen Zeilenzahl
     * @param spalten Spaltenzahl
     */
    public DateiDaten(int zeilen, int spalten) {

        // Non-positive sizes leave every array null and both counts at 0, so the bound checks in
        // the other methods reject every index.
        if ((zeilen > 0) && (spalten > 0)) { // Plausibilitätsprüfung

            this.zeilen = zeilen;
            this.spalten = spalten;

            daten = new String[zeilen][spalten];
            status = new int[zeilen];
            ziffern = new int[zeilen];
            zeile = new int[zeilen];

            for (int l = 0; l < zeilen; l++) {
                status[l] = status_LEER;
                ziffern[l] = 0;
            }

            datum = new int[spalten];
            soll = new int[spalten];
            haben = new int[spalten];
            // Every column starts as a candidate; the block versions of istDatum and istSollHaben
            // clear the flag of each column whose cell does not fit.
            for (int s = 0; s < spalten; s++) {
                datum[s] = 1; // erster Start, alles als Datum probieren
                soll[s] = 1; // erster Start, alles als Betrag probieren
                haben[s] = 1; // erster Start, alles als Betrag probieren
            }

        }

    }

    /**
     * Dateiinhalt speichern
     * @param l Zeile
     * @param s Spalte
     * @param wert Wert 
     */
    public void einlesen(int l, int s, String wert) {

        // Out-of-range positions are ignored without any message.
        if ((l >= 0) && (l < zeilen) && (s >= 0) && (s < spalten)) {
            daten[l][s] = wert;
        }

    }

    /**
     * Copies one parsed line into row l; values beyond spalten are dropped, and a shorter array
     * leaves the remaining cells of the row unchanged.
     */
    public void einlesen(int l, String[] inhalt) {

        if ((l >= 0) && (l < zeilen)) {
            for (int s = 0; s < inhalt.length && s < spalten; s++) {
                daten[l][s] = inhalt[s];
            }
        }

    }   // einlesen Zeile
// ------------------------------------------------------------  
// Basis-Methoden

    public int getZeilen() {
        if (datev) {
            return datevzeilen;
        } else {
            return zeilen;
        }
    }   // getZeilen

    /**
     * Counts rows still at status_LEER within the active row count; with zeilenOhneDatum only rows
     * whose wahlDatum cell looks like a date are counted, the same rows that status(l) does not
     * report as -1.
     */
    public int getVisibleZeilen() {

        // leere Zeilen herausrechnen
        int anzahl = 0;
        int zeil = zeilen;
        if (datev) {
            zeil = datevzeilen;
        }

        if (zeilenOhneDatum) {
            for (int l = 0; l < zeil; l++) {
                if (istDatum(l, wahlDatum)) {
                    if (status[l] == status_LEER) {
                        anzahl++;
                    }
                }
            }
        } else {
            for (int l = 0; l < zeil; l++) {
                if (status[l] == status_LEER) {
                    anzahl++;
                }
            }
        }
        return anzahl;
    }   // getVisibleZeilen

    public int getSpalten() {
        return spalten;
    }   // getSpalten

    public String getText(int l, int s) {

        String ausgabe = "";

        if ((l >= 0) && (l < zeilen) && (s >= 0) && (s < spalten)) {

            ausgabe = daten[l][s];

        }
        if (null == ausgabe) {
            ausgabe = "";
        }

        return ausgabe;

    }   // getText

    /**
     * Returns the stored status, or -1 for a row without a date in the wahlDatum column while
     * zeilenOhneDatum is on; rows out of range report status_LEER.
     */
    public int status(int l) {

        int ausgabe = status_LEER;

        if ((l >= 0) && (l < zeilen)) {
            if (zeilenOhneDatum) {
                if (istDatum(l, wahlDatum)) {
                    ausgabe = status[l];
                } else {
                    ausgabe = -1;  // keine echte Zeile (Ungültig)
                }
            } else {
                ausgabe = status[l];
            }
        }

        return ausgabe;
    }   // status int

    /**
     * True only for an in-range row still at status_LEER.
     */
    public boolean istStatus(int l) {

        boolean ausgabe = false;

        if ((l >= 0) && (l < zeilen)) {
            if (status[l] == status_LEER) {
                ausgabe = true;
            }
        }

        return ausgabe;
    }   // istStatus

    public String getStatus(int l) {

        String ausgabe = "";

        if ((l >= 0) && (l < zeilen)) {
            ausgabe = "" + status[l];
        }

        return ausgabe;

    }   // getStatus

    /**
     * Stores any value without checking it against the status constants.
     */
    public void setStatus(int l, int wert) {

        if ((l >= 0) && (l < zeilen)) {

            status[l] = wert;

        }

    }   // setStatus

    /**
     * Returns 0 both for rows out of range and for rows never numbered, since getNextZiffer starts
     * at 1.
     */
    public int ziffer(int l) {

        int ausgabe = 0;

        if ((l >= 0) && (l < zeilen)) {
            ausgabe = ziffern[l];
        }

        return ausgabe;

    }   // ziffer int

    public String getZiffer(int l) {

        String ausgabe = "";

        if ((l >= 0) && (l < zeilen)) {
            ausgabe = "" + ziffern[l];
        }

        return ausgabe;

    }   // ziffer String

    /**
     * Narrows the datum flags with row l: each column whose cell is null, empty or neither a
     * dotted date nor a three- or four-digit DATEV value is ruled out for good. Returns true while
     * any column is still a candidate; for an out-of-range l nothing is narrowed and only the
     * current flags are checked. Example: cells "05.12.23", "Miete", "1.234,56" clear columns 1
     * and 2 and keep column 0.
     */
    public boolean istDatum(int l) { // Zeile

        boolean ausgabe = false;

        if ((l >= 0) && (l < zeilen)) {

            for (int s = 0; s < spalten; s++) {

                if (daten[l][s] == null) {
                    datum[s] = 0;
                } else if ((daten[l][s].equals(""))) {
                    datum[s] = 0;
                } else if ((Pattern.matches("[0-9]?[0-9]\\.[0-9]?[0-9]\\.[0-9]?[0-9]?[0-9][0-9]",
                        daten[l][s])) || (Pattern.matches("[0-9]?[0-9][0-9][0-9]",
                        daten[l][s]))) {
                    // Datum, Spalte bleibt Kandidat
                } else {
                    datum[s] = 0;
                }

            }

        }

        int zaehler = 0;
        for (int s = 0; s < spalten; s++) {
            zaehler = zaehler + datum[s];
        }

        if (zaehler > 0) {
            ausgabe = true;
        }

        return ausgabe;

    }   // istDatum Block

    /**
     * Switching DATEV on with a count of 0 or less keeps the previous datevzeilen.
     */
    public void setDatev(boolean datev, int zeilen) { // DATEV?
        this.datev = datev;
        if ((datev) && (zeilen > 0)) {
            datevzeilen = zeilen;
        }
    }   // setDatev

    public boolean datev() {
        return datev;
    }   // datev

    /**
     * Accepts dotted dates from d.m.yy up to dd.mm.yyyy, such as 5.12.23 or 05.12.2023, and DATEV
     * day-month values of three or four digits, such as 512 or 0512.
     */
    public boolean istDatum(int l, int s) { // Zelle

        boolean ausgabe = false;

        if ((l >= 0) && (l < zeilen)) {
            if ((s >= 0) && (s < spalten)) {
                if ((null != daten[l][s]) && (!(daten[l][s].equals("")))) {

                    if (Pattern.matches("[0-9]?[0-9]\\.[0-9]?[0-9]\\.[0-9]?[0-9]?[0-9][0-9]",
                            daten[l][s])) { // Datum kurz
                        ausgabe = true;
                    } else if (Pattern.matches("[0-9]?[0-9][0-9][0-9]", daten[l][s])) { // DATEV
                        ausgabe = true;
// TagMonat
                    }

                }
            }
        }

        return ausgabe;

    }   // istDatum Zelle

    /**
     * Parses the wahlDatum cell of row l and the given wert into tag, monat and jahr, then
     * compares the two. The year counts only when both sides carry one, so a DATEV value, which
     * has no year, matches on day and month alone: "1.2.2023" against "0102" gives tag 1 and monat
     * 2 on both sides and returns true. A null wert counts as empty.
     */
    public boolean istGleichesDatum(int l, int s, String wert) {

        int tag = 0;
        int monat = 0;
        int jahr = 0;
        int tag1 = 0;
        int monat1 = 0;
        int jahr1 = 0;
        String datumstr = "";

        if (null == wert) {
            wert = "";
        }

        if (wahlDatum > -1) {

            datumstr = getText(l, wahlDatum);

            if (Pattern.matches("[0-9]?[0-9]\\.[0-9]?[0-9]\\.[0-9]?[0-9]?[0-9][0-9]",
                    datumstr)) { // Datum kurz

                String[] temp = datumstr.split("\\.");

                try {

                    tag = Integer.parseInt(temp[0]);
                    monat = Integer.parseInt(temp[1]);
                    jahr = Integer.parseInt(temp[2]);


                } // try
                catch (NumberFormatException e) { // Fehler
                }

            } else if (Pattern.matches("[0-9]?[0-9][0-9][0-9]", datumstr)) { // DATEV
                // TagMonat

                datumstr = datumstr.trim();

                try {

                    // Four digits split as DDMM and three as DMM, so "0512" and "512" both give
                    // tag 5 and monat 12.
                    if (datumstr.length() > 3) {
                        tag = Integer.parseInt(datumstr.substring(0, 2));
                        monat = Integer.parseInt(datumstr.substring(2, 4));
                    } else {
                        tag = Integer.parseInt(datumstr.substring(0, 1));
                        monat = Integer.parseInt(datumstr.substring(1, 3));
                    }



                } // try
                catch (NumberFormatException e) {
                }

            }

        } // if Wahldatum

// jetzt zum Vergleichsdatum

        if (Pattern.matches("[0-9]?[0-9]\\.[0-9]?[0-9]\\.[0-9]?[0-9]?[0-9][0-9]",
                wert)) { // Datum kurz

            String[] temp1 = wert.split("\\.");

            try {

                tag1 = Integer.parseInt(temp1[0]);
                monat1 = Integer.parseInt(temp1[1]);
                jahr1 = Integer.parseInt(temp1[2]);

            } // try
            catch (NumberFormatException e) { // Fehler
            }

        } else if (Pattern.matches("[0-9]?[0-9][0-9][0-9]", wert)) { // DATEV
            // TagMonat

            wert = wert.trim();

            try {

                // Same DDMM or DMM split as for the row's own cell.
                if (wert.length() > 3) {
                    tag1 = Integer.parseInt(wert.substring(0, 2));
                    monat1 = Integer.parseInt(wert.substring(2, 4));
                } else {
                    tag1 = Integer.parseInt(wert.substring(0, 1));
                    monat1 = Integer.parseInt(wert.substring(1, 3));
                }



            } // try
            catch (NumberFormatException e) {
            }

        }

// jetzt vergleichen
        boolean ausgabe = false;

        if ((0 != jahr) && (0 != jahr1)) {
            if (tag == tag1) {
                if (monat == monat1) {
                    if (jahr == jahr1) {
                        ausgabe = true;
                    }
                }
            }
        } else {
            if (tag == tag1) {
                if (monat == monat1) {
                    ausgabe = true;
                }
            }
        }

        return ausgabe;
    }   // istGleichesDatum

    /**
     * Narrows the soll and haben flags with row l, keeping only columns whose cell is an amount
     * with a comma and exactly two decimals, such as -1.234,56 or ,50; empty cells rule a column
     * out too. Both arrays are cleared together, so they hold the same flags, and the result is
     * true while any soll candidate remains.
     */
    public boolean istSollHaben(int l) { // Zeile

        boolean ausgabe = false;

        if ((l >= 0) && (l < zeilen)) {

            for (int s = 0; s < spalten; s++) {

                if (daten[l][s] == null) {
                    soll[s] = 0;
                    haben[s] = 0;
                } else if ((daten[l][s].equals(""))) {
                    soll[s] = 0;
                    haben[s] = 0;
                } else if ((Pattern.matches("[-]?([0-9]*[.]?)*[0-9]*[,][0-9][0-9]",
                        daten[l][s]))) {
                    // Betrag, Spalte bleibt Kandidat
                } else {
                    soll[s] = 0;
                    haben[s] = 0;
                }

            }

        }

        int zaehler = 0;
        for (int s = 0; s < spalten; s++) {
            zaehler = zaehler + soll[s];
        }

        if (zaehler > 0) {
            ausgabe = true;
        }

        return ausgabe;

    }   // istSollHaben Block

    /**
     * Looser than the block check, because the comma and decimals are optional, so 1234 and
     * 1.234,5 both pass. Cells that fail are printed to standard output, while null or empty cells
     * return false with no output.
     */
    public boolean istSollHaben(int l, int s) { // Zelle

        boolean ausgabe = false;

        if ((l >= 0) && (l < zeilen)) {
            if ((s >= 0) && (s < spalten)) {
                if ((null != daten[l][s]) && (!(daten[l][s].equals("")))) {

                    if (Pattern.matches("[-]?([0-9]*[.]?)*[0-9]*[,]?[0-9]?[0-9]?",
                            daten[l][s])) { // Betrag, ohne oder mit Komma
                        ausgabe = true;
                    } else {
                        System.out.println("Soll/Haben falsch: " + daten[l][s]);
                    }

                }
            }
        }

        return ausgabe;

    }   // istSollHaben Zelle

    /**
     * DATEV mode fixes column 9; otherwise the first column still flagged as a date candidate is
     * taken, or -1 if none is. The result is also stored as wahlDatum, which the soll and haben
     * choices exclude, so this must run before them.
     */
    public int getDatumsSpalte() {

        int s = 0;
        int wahl = -1;

        if (datev) {
            wahl = 9;
        } else {
            while ((wahl == -1) && (s < spalten)) {
                if (datum[s] == 1) {
                    wahl = s;
                }
                s++;
            }
        }

        wahlDatum = wahl;
        return wahl;

    }   // getDatumsSpalte

    /**
     * DATEV fixes column 0. Otherwise the first soll candidate other than wahlDatum is stored as
     * wahlSoll: with candidates 2 and 3 and wahlDatum 2, column 2 is taken, cleared again by the
     * check below, and the loop goes on to return 3.
     */
    public int getSollSpalte() {

        int s = 0;
        int wahl = -1;

        if (datev) {
            wahl = 0;
        } else {
            while ((wahl == -1) && (s < spalten)) {
                if (soll[s] == 1) {
                    wahl = s;
                }
                s++;
                if (wahlDatum == wahl) {
                    wahl = -1;
                }
            }
        }

        wahlSoll = wahl;
        return wahl;

    }   // getSollSpalte

    /**
     * Calls getSollSpalte first, so wahlSoll is recomputed as a side effect, then takes the first
     * candidate that is neither the soll column nor wahlDatum; DATEV mode stores -1. With
     * candidates 3 and 5 and date column 0, soll gets 3 and haben gets 5.
     */
    public int getHabenSpalte() {

        int s = 0;
        int gesperrt = getSollSpalte();
        int wahl = -1;

        if (datev) {
            wahl = -1;
        } else {
            while ((wahl == -1) && (s < spalten)) {
                if ((soll[s] == 1) && (s != gesperrt)) {
                    wahl = s;
                }
                s++;
                if ((wahlDatum == wahl) || (wahlSoll == wahl)) {
                    wahl = -1;
                }
            }
        }

        wahlHaben = wahl;
        return wahl;

    }   // getHabenSpalte

    /**
     * GUI-Parameter zwischenspeichern
     * @param datum Dateidatenspalte
     * @param soll Sollspalte
     * @param haben Habenspalte
     */
    public void setzeGUIDaten(int datum, int soll, int haben, boolean stornofirst,
            boolean zeilenohnedatum, boolean summanden, boolean ohnedatum) {

        // -1 is accepted and means no column; values outside -1..spalten-1 keep the earlier
        // choice.
        if ((datum >= -1) && (datum < spalten)) {
            wahlDatum = datum;
        }
        if ((soll >= -1) && (soll < spalten)) {
            wahlSoll = soll;
        }
        if ((haben >= -1) && (haben < spalten)) {
            wahlHaben = haben;
        }

        stornoFirst = stornofirst;
        zeilenOhneDatum = zeilenohnedatum;
        Summanden = summanden;
        ohneDatumRCB = ohnedatum;

        // The balance depends on the chosen columns, so the cache is dropped and rebuilt at once.
        saldofertig = false;
        if (zeilen > 0) {
            getSaldo(0); // neu starten
        }

    }   // setzeGUIDaten

    public int getWahlDatum() {
        return wahlDatum;
    }   // getWahlDatum

    public int getWahlSoll() {
        return wahlSoll;
    }   // getWahlSoll

    public int getWahlHaben() {
        return wahlHaben;
    }   // getWahlHaben

    public boolean getStornoFirst() {
        return stornoFirst;
    }   // getStornoFirst

    public boolean getZeilenOhneDatum() {
        return zeilenOhneDatum;
    }   // getZeilenOhneDatum

// ------------------------------------------------------------   
// Status setzen

    public int getNextZiffer() {
        // Numbers start at 1 after construction or resetStatus and grow by one with each call.
        maxZiffer++;
        return maxZiffer;
    }   // getNextZiffer

    public void setZiffer(int l, int wert) {

        if ((l > -1) && (l < zeilen)) {
            // Values of 0 or less are ignored, so only resetStatus sets a row back to 0.
            if (wert > 0) {
                ziffern[l] = wert;
            }
        }

    }   // setZiffer

// ------------------------------------------------------------
    public String textkurz(String text, int zeichen) {

        String rueckgabe = "";
        if (zeichen > text.length()) {
            zeichen = text.length();
        }
        rueckgabe = text.substring(0, zeichen);
        return (rueckgabe);

    }   // textkurz

// ------------------------------------------------------------
    public int stringToInt(String text) {

        // Null is handled as empty text, which yields 0.
        if (text == null) {
            text = "";
        }
        String temp = text.trim();
        int ausgabe = 0;
        boolean vorzeichen = true;
        boolean zaehlen = true;

        char[] zeichen = temp.toCharArray();

        int bewertung = genauigkeit;

        // Converts to a fixed-point int in units of 1/genauigkeit: "-1.234,5" gives 1234, times
        // 100 at the comma = 123400, plus 10*5 = 123450, then the sign gives -123450. Dots are
        // skipped like any other character that is not a digit, and a '-' anywhere makes the whole
        // value negative.
        for (int z = 0; z < zeichen.length; z++) {

            if (zeichen[z] == '-') {
                vorzeichen = false; // negativ
            } else if (zeichen[z] == '.') { // Tausendertrennung
            } else if (zeichen[z] == ',') {
                // Only the first comma switches to decimals; later commas are skipped.
                if (zaehlen) {
                    zaehlen = false; // Komma, ab jetzt Nachkommastellen
                    ausgabe = ausgabe * genauigkeit; // Vorkommastellen mal Genauigkeit
                }
            } else if (!Character.isDigit(zeichen[z])) { // keine Ziffer, wird übergangen
            } else if (zaehlen) {
                ausgabe = (ausgabe * 10) + Character.digit(zeichen[z], 10); // Integer höher
            } else {
                // With genauigkeit 100 the first decimal counts 10, the second 1 and any further
                // one 0, so "1,234" gives 123.
                bewertung = bewertung / 10;
                ausgabe = ausgabe + (bewertung * Character.digit(zeichen[z], 10)); // Ergebnis erhöhen
            }

        }

        if (!vorzeichen) {
            ausgabe = 0 - ausgabe;
        }

        // Without a comma the integer part is scaled only here, so "12" gives 1200.
        if (zaehlen) {
            ausgabe = ausgabe * genauigkeit;
        }

        return ausgabe;

    }   // stringToInt

    /**
     * True when the cell at row l, column s and betrag parse to the same nonzero fixed-point
     * value, so "1.000,00" matches "1000" (both 100000), but two empty values never match.
     */
    public boolean istGleichesSoll(int l, int s, String betrag) { // Zelle

        boolean ausgabe = false;
        int sollbetrag = 0;
        int grenzbetrag = 0;

        if ((l > -1) && (l < zeilen)) {
            if ((s > -1) && (s < spalten)) {
                sollbetrag = stringToInt(daten[l][s]);
                grenzbetrag = stringToInt(betrag);
                if (sollbetrag == grenzbetrag) { // Beträge vergleichen

                    if (sollbetrag != 0) { // Leere Auszugszeilen rausfiltern
                        ausgabe = true;
                    }

                }
            }
        }

        return ausgabe;

    }   // istGleichesSoll 1 String

    /**
     * Compares the cell with betrag1 minus betrag2: "100,00" and "30,00" give 7000, which matches
     * a cell "70,00".
     */
    public boolean istGleichesSoll(int l, int s, String betrag1, String betrag2) { // Zelle

        boolean ausgabe = false;
        int sollbetrag = 0;
        int habenbetrag = 0;
        int grenzbetrag = 0;
        int wert = 0;

        if ((l > -1) && (l < zeilen)) {
            if ((s > -1) && (s < spalten)) {

                sollbetrag = stringToInt(daten[l][s]);
                grenzbetrag = stringToInt(betrag1);
                habenbetrag = stringToInt(betrag2);

                wert = grenzbetrag - habenbetrag;

                if (sollbetrag == wert) { // Beträge vergleichen

                    if (sollbetrag != 0) { // Leere Auszugszeilen rausfiltern
                        ausgabe = true;
                    }

                }
            }
        }

        return ausgabe;

    }   // istGleichesSoll 2 String

    /**
     * Compares the difference of two cells of row l, column s minus column t, with betrag1 minus
     * betrag2; a zero net amount never matches, even when both sides are zero.
     */
    public boolean istGleichesSoll(int l, int s, int t, String betrag1, String betrag2) {

        boolean ausgabe = false;
        int sollbetrag = 0;
        int sollbetrag2 = 0;
        int habenbetrag = 0;
        int habenbetrag2 = 0;

        if ((l > -1) && (l < zeilen)) {
            if ((s > -1) && (s < spalten) && (t > -1) && (t < spalten)) {

                sollbetrag = stringToInt(daten[l][s]);
                sollbetrag2 = stringToInt(daten[l][t]);
                habenbetrag = stringToInt(betrag1);
                habenbetrag2 = stringToInt(betrag2);

                int betrag = sollbetrag - sollbetrag2;
                int netzsoll = habenbetrag - habenbetrag2;

                if (betrag == netzsoll) { // Beträge vergleichen

                    if (netzsoll != 0) { // Leere Auszugszeilen rausfiltern
                        ausgabe = true;
                    }

                }
            }
        }

        return ausgabe;

    }   // istGleichesSoll 2-4 String

    public boolean Summanden() {
        return Summanden;    // Summieren
    }   // Summanden

    public boolean ohneDatum() {
        return ohneDatumRCB;     // Zuweisung ohne Datum
    }   // ohneDatum
// ------------------------------------------------------------

    public int getBuchwert(int l) {

        int ausgabe = 0;
        int sollbetrag = 0;
        int habenbetrag = 0;

        // Rows out of range give 0, and an unset column adds 0. Soll "50,00" with haben "20,00"
        // gives 3000 by default, or 7000 after setGUIVorzeichen(true).
        if ((l > -1) && (l < zeilen)) {

            if ((wahlSoll > -1) && (wahlSoll < spalten)) {
                sollbetrag = stringToInt(daten[l][wahlSoll]);
            } // setWahl

            if ((wahlHaben > -1) && (wahlHaben < spalten)) {
                habenbetrag = stringToInt(daten[l][wahlHaben]);
            } // setWahl

            if (vorzeichen) { // Soll, Haben, Vorzeichen
                ausgabe = sollbetrag + habenbetrag;
            } else {
                ausgabe = sollbetrag - habenbetrag;
            }

        }

        return ausgabe;

    }   // getBuchwert

// ------------------------------------------------------------   
// Datev
    public void setInvinsible(DateiDaten kurzdaten) { // Schatten-Daten
        // Only the reference is kept; no rows are copied.
        kurz = kurzdaten;
    }   // setInvinsible

    public DateiDaten getInvinsible() { // Schatten-Daten rausgeben
        return kurz;
    }   // getInvinsible

    /**
     * Links row l of this instance to row kurzzeile of the shadow data.
     */
    public void setZeile(int kurzzeile, int l) { // Verweis auf DATEV-Kurzdaten
        if ((l > -1) && (l < zeilen)) {
            zeile[l] = kurzzeile;
        }
    }   // setZeile

    /**
     * In DATEV mode the index must lie below datevzeilen rather than zeilen; rows out of range
     * give 0, the same as an unset link.
     */
    public int getZeile(int l) {

        int ausgabe = 0;

        if (datev) {
            if ((l > -1) && (l < datevzeilen)) {
                ausgabe = zeile[l];
            }
        } else {
            if ((l > -1) && (l < zeilen)) {
                ausgabe = zeile[l];
            }
        }

        return ausgabe;
    }   // getZeile
// ------------------------------------------------------------   

    public void resetStatus() {

        // Returns every row to status_LEER with number 0 and restarts numbering; cell contents and
        // column choices stay as they are.
        saldofertig = false;
        for (int l = 0; l < zeilen; l++) {
            status[l] = status_LEER;
            ziffern[l] = 0;
        }
        maxZiffer = 0;
    }   // resetStatus
// ------------------------------------------------------------   

    public int getSollSumme() {

        // Sums the soll column over all zeilen rows, also in DATEV mode, in fixed-point units; the
        // result is 0 when no soll column is chosen.
        int ausgabe = 0;


        for (int l = 0; l < zeilen; l++) {
            if ((wahlSoll > -1)
                    && (wahlSoll < spalten)) {
                ausgabe = ausgabe + stringToInt(daten[l][wahlSoll]);
            }
        }



        return ausgabe;
    }   // getSollSumme

    /**
     * Gibt die Habensumme zurück
     * @return Summe
     */
    public int getHabenSumme() {

        // Works like getSollSumme for the haben column; after getHabenSpalte in DATEV mode
        // wahlHaben is -1, so the sum is 0.
        int ausgabe = 0;


        for (int l = 0; l < zeilen; l++) {
            if ((wahlHaben > -1)
                    && (wahlHaben < spalten)) {
                ausgabe = ausgabe + stringToInt(daten[l][wahlHaben]);
            }
        }



        return ausgabe;
    }   // getHabenSumme

    public int getSaldo(int zeile) {

        int summe = 0;

        // The running balance is cached; it is rebuilt only after saldofertig has been cleared,
        // which setzeGUIDaten, setGUIVorzeichen, resetStatus and sortieren do. Buchwerte 500 and
        // -200 give saldo 500 and 300.
        if ((!saldofertig) || (null == saldo)) { // erster Aufruf oder Reset

            saldofertig = true;
            saldo = new int[zeilen];

            for (int l = 0; l < zeilen; l++) {
                summe = summe + getBuchwert(l);
                saldo[l] = summe;
            }

        } // wenn Saldo zum ersten Mal gebildet

        // Reads from the cache, so an index outside 0..zeilen-1 throws an
        // ArrayIndexOutOfBoundsException.
        return saldo[zeile];
    }   // getSaldo

    /**
     * Changes how getBuchwert combines soll and haben, so the cached balance is dropped and
     * rebuilt on the next getSaldo.
     */
    public void setGUIVorzeichen(boolean vorzeichen) {
        this.vorzeichen = vorzeichen;
        saldofertig = false;
    }   // setGUIVorzeichen 

// ------------------------------------------------------------ 
// Privater Bereich	
    /**
     * Führt zwei nach Datum sortierte Bereiche von sort zusammen
     * @param links Linkes Feld
     * @param mitte Mitte
     * @param rechts Rechte Seite
     */
    void merge(int links, int mitte, int rechts) {
        // linken Teil [links, mitte] nach sort_merge kopieren
        int r = 0;
        // Copies the sorted left run [links, mitte] into sort_merge from index 0; l1 ends at mitte
        // + 1, the start of the right run [mitte + 1, rechts].
        int l1 = links;
        for (; l1 <= mitte; ++r, ++l1) {
            sort_merge[r] = sort[l1];
        }
        int lip = 0, lir = links;
        // Writes back from links; <= takes the left entry on equal keys, so rows with the same
        // date keep their file order.
        for (; (lir < l1) && (l1 <= rechts);) {
            if (datumInt[sort_merge[lip]] <= datumInt[sort[l1]]) {
                sort[lir++] = sort_merge[lip++];
            } else {
                sort[lir++] = sort[l1++];
            }
        }
        // Any rest of the left run is copied back; a rest of the right run is already in its final
        // place.
        for (; lir < l1; ++lip) {
            sort[lir++] = sort_merge[lip];
        }
    }

    private int max(int l1, int l2) {
        return (l1 > l2 ? l1 : l2);
    }

    /**
     * Sortiert die Zeilen nach Datum (Mergesort)
     */
    public void sortieren() {

        // The keys come from the currently chosen wahlDatum column, so that column has to be set
        // before sorting.
        machDatum();

        if (mussSortieren()) {
            int l, step;
            sort = new int[zeilen];
            sort_merge = new int[zeilen];
            for (l = 0; l < zeilen; l++) {
                sort[l] = l;
                sort_merge[l] = l;
            }

            int n = zeilen;

            // Bottom-up passes pair runs from the end: for 5 rows, step 1 merges rows 3-4 and 1-2,
            // step 2 merges 1-2 with 3-4, and step 4 merges row 0 with 1-4.
            for (step = 1; step < n; step += step) {
                for (l = n - 1 - step; l >= 0; l -= step + step) {
                    merge(max(l - step + 1, 0), l, l + step);
                }
            }

// sort durchsteppen, daten neu sortieren
            String temp[][];
            temp = new String[zeilen][spalten];

            // Only daten is reordered through temp; status, ziffern and zeile keep their row
            // positions, and datumInt keeps the old order.
            for (l = 0; l < zeilen; l++) {
                for (int s = 0; s < spalten; s++) {
                    temp[l][s] = daten[sort[l]][s];
                }
            }

            for (l = 0; l < zeilen; l++) {
                for (int s = 0; s < spalten; s++) {
                    daten[l][s] = temp[l][s];
                }
            }
            // The row order changed, so the balance has to be rebuilt.
            saldofertig = false;
        }

    }   // sortieren

    private boolean mussSortieren() {

        boolean sortieren = false;

        // Any adjacent pair with the later date first triggers sorting; keys already in order, or
        // all 0, skip it.
        for (int l = 0; l < zeilen - 1; l++) {
            if (datumInt[l] > datumInt[l + 1]) {

                sortieren = true;

            }
        }

        if (sortieren) {
            System.out.println("Muss sortiert werden!"); //info
        } else {
            System.out.println("Muss NICHT sortiert werden!"); //debug
        }

        return sortieren;

    }   // mussSortieren

    /**
     * Builds a numeric key per row as jahr * 10000 + monat * 100 + tag: 5.12.2023 gives 20231205
     * and 5.12.23 gives 231205. Without a chosen date column every key stays 0, so mussSortieren
     * reports that no sorting is needed.
     */
    private void machDatum() {

        datumInt = new int[zeilen];
        String temp = "";
        int tag = 0;
        int monat = 0;
        int jahr = 0;

        if (wahlDatum > -1) {
            for (int l = 0; l < zeilen; l++) {

                temp = getText(l, wahlDatum);

                if (Pattern.matches("[0-9]?[0-9]\\.[0-9]?[0-9]\\.[0-9]?[0-9]?[0-9][0-9]", temp)) { // Datum kurz

                    String[] date = temp.split("\\.");

                    try {

                        tag = Integer.parseInt(date[0]);
                        monat = Integer.parseInt(date[1]);
                        jahr = Integer.parseInt(date[2]);



                    } // try
                    catch (NumberFormatException e) { // Fehler
                    }

                } else if (Pattern.matches("[0-9]?[0-9][0-9][0-9]", temp)) { // DATEV TagMonat
                    temp = temp.trim();

                    try {

                        // Same DDMM or DMM split as in istGleichesDatum.
                        if (temp.length() > 3) {
                            tag = Integer.parseInt(temp.substring(0, 2));
                            monat = Integer.parseInt(temp.substring(2, 4));
                        } else {
                            tag = Integer.parseInt(temp.substring(0, 1));
                            monat = Integer.parseInt(temp.substring(1, 3));
                        }



                    } // try
                    catch (NumberFormatException e) {
                    }

                }

                datumInt[l] = jahr * 10000 + monat * 100 + tag;

            }
        } else {
            System.out.println("Kein Wahldatum!"); //info
        }

    }   // machDatum
}
