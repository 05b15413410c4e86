/*
 * Matches the booking rows of a DateiDaten table against their running balance. After sorting,
 * each row's amount is split into debit (soll) and credit (haben) arrays, a running balance is
 * kept per row, and a use flag marks rows still open. The schritt methods, run in order by alles,
 * narrow the open window min..max and tag rows that cancel out with a group number and a status in
 * DateiDaten, logging each step to ergebnislog. run() always rebuilds these arrays through grund()
 * and then, depending on was, either tallies rows by status and account (analyse) or tags rows by
 * a text search (statusAnwenden).
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;


public class SaldoThread extends Thread{
	/**
	 * Selects what run() does after grund(): nothing, analyse or statusAnwenden.
	 */
	public final static int was_nichts=0;
  public final static int was_analyse=1;
  public final static int was_anwenden=2;

  private DateiDaten daten;
  private Buchhalter bh;
  private int datums=0;
  private int solls=0;
  private int habens=0;
  private int texts=0;
  private int gegens=0;
  /**
   * Upper limit on open rows in min..max for which schritt9 and schritt10 start a subset search.
   */
  private int abbruch=20;
  /**
   * When true, a negative amount is booked as soll and balances are formed as haben minus soll;
   * otherwise a positive amount is soll and balances are soll minus haben.
   */
  private boolean vorzeichen=false;
  private int spalten=0;
  private int zeilen=0;
  /**
   * soll, haben, saldo and use are parallel per-row arrays indexed in sorted order and built by
   * sollHabenSpalten; they are null until grund() or reset() has run.
   */
  private int [] soll;
  private int [] haben;
  private int [] saldo;
  private boolean [] use;
  private boolean weiter=true;
  private boolean weiter2=true;
  /**
   * Rows below min and above max lie outside the search window; schritt5 and schritt7 raise min,
   * schritt6 lowers max.
   */
  private int min;
  private int max;
  private String ergebnislog = "";
  /**
   * Group number most recently drawn from DateiDaten by a step.
   */
  private int ziffer = 0;
  private int was=0;
  /**
   * Runs with was_nichts, so run() only rebuilds the arrays; the window starts out covering every
   * row.
   */
  public SaldoThread( Buchhalter bhal, DateiDaten dat ){
    was=was_nichts;
    bh=bhal;
    daten=dat;
    spalten=dat.getSpalten();
    zeilen=dat.getZeilen();
    min=0;
    max=zeilen-1;
  }
  public SaldoThread( Buchhalter bhal, DateiDaten dat, int was_tun ){
    bh=bhal;
    daten=dat;
    was=was_tun;
    spalten=dat.getSpalten();
    zeilen=dat.getZeilen();
    min=0;
    max=zeilen-1;
  }
  /**
   * Column indices are taken only when within 1..spalten-1, and abbr only when positive; other
   * values keep the previous setting.
   */
  public void setGUIDaten(boolean kreditorMinus, int abbr, int datum, int soll, int haben){
    vorzeichen=kreditorMinus;
    if (abbr>0)abbruch=abbr;
    if ((datum>0)&&(datum<spalten))datums=datum;
    if ((soll>0)&&(soll<spalten))solls=soll;
    if ((haben>0)&&(haben<spalten))habens=haben;
  }
  public void run(){
    grund ();
    switch( was ){
      case was_analyse: analyse( bh.getGegenSpalte() ); break;
      case was_anwenden: statusAnwenden( bh.getSaldoStatus(),bh.getSaldoTextSpalte(), bh.getSaldoSuchtext()); break;
    }  
  }
  private void sortNachDatum(){
    daten.sortieren();
  }
  /**
   * Each row's amount goes whole into either soll or haben, with 0 on the other side, and saldo
   * gets the running sum of the raw amounts. Example without vorzeichen: amounts 5, -3 give soll
   * 5,0, haben 0,3 and saldo 5,2; with vorzeichen they give soll 0,3, haben 5,0 and the same
   * saldo, which saldenNeuberechnung reproduces as haben minus soll.
   */
  private void sollHabenSpalten(){
    soll=new int[ zeilen ];
    haben=new int[ zeilen ];
    saldo=new int[ zeilen ];
    use= new boolean[ zeilen ];
    int s=0;
    for (int i=0; i<zeilen; i++){
      int buchwert=daten.getBuchwert(i);
      if (vorzeichen){
        if (buchwert<0){
          soll[i]=-buchwert;
          haben[i]=0;
        } else {
          soll[i]=0;
          haben[i]=buchwert;
        }
        s+=buchwert;
      } else {
        if (buchwert>0){
          soll[i]=buchwert;
          haben[i]=0;
        } else {
          soll[i]=0;
          haben[i]=-buchwert;
        }
        s+=buchwert;
      }
      saldo[i]=s;
      use[i]=true;
    }
  }
  private void log( String txt ){
    ergebnislog+=txt+"\n";
  }
  /**
   * Recomputes the running balance over rows 0..max, counting only open rows; excluded rows keep
   * the saldo value they had.
   */
  private void saldenNeuberechnung(){
    int sa=0;
    for(int i=0; i<=max; i++){
      if (use[i]){
        if (vorzeichen){
          sa=sa-soll[i]+haben[i];
        } else {
          sa=sa+soll[i]-haben[i];
        };
        saldo[i]=sa; 
      }
    }
  }
  /**
   * Sorting must come before the arrays are built, because the arrays are indexed by sorted row.
   */
  public void grund(){
    sortNachDatum();
    sollHabenSpalten();
    daten.getSaldo(zeilen-1);
    saldenNeuberechnung();
  }
  /**
   * Runs the steps in a fixed order: schritt5 fixes min from a zero balance, schritt6 fixes max,
   * and schritt7 to schritt10 work inside that window on the rows still open.
   */
  public void alles(){
    bh.setMaxVergleich( 2,100 );
    bh.setStatusVergleich( 2,0 );
    bh.progressIntermediate( 2, true);
    grund();
    schritt5();
    schritt6();
    schritt7();
    schritt8();
    schritt9();
    schritt10();
    bh.setMaxVergleich( 2,100 );
    bh.setStatusVergleich( 2,100 );
    bh.progressIntermediate( 2, false);
    bh.presentSaldo();
  }
  // Excludes every row up to and including the last zero balance
  public void schritt5(){
    saldenNeuberechnung();
    // The zero balance with the highest index excludes every row down to 0, itself included. Later
    // iterations therefore find no open rows, and min stays at that excluded row.
    for (int m=max; (m>=0); m--){
      if ((use[m])){
        if (saldo[m]==0){
          min=m;
          System.out.println( "Minimum Zeilenanzahl: "+min);
          int zif=daten.getNextZiffer();
          log( "# "+zif+": Alles oberhalb des Nullsaldos ausgeschlossen.\nMinimum: "+(min+1) );
          for (int i=m; i>=0; i--){
            if (use[i]){
              use[i]=false;
              daten.setZiffer(i,zif);
              daten.setStatus(i,DateiDaten.status_GEFUNDEN);
            }
          }
        }
      }
    }
  }
  // Excludes every row after the first row that already reaches the final balance
  public void schritt6(){
    saldenNeuberechnung();
    weiter2=false;
    System.out.println( "Saldosuche: "+bh.intToString(saldo[zeilen-1]) );
    // Walking down from max, each match overwrites max, so max ends at the lowest row above min
    // whose balance equals the final one. Example: balances 10, 3, 7, 3 with min 0 give max 1, and
    // rows 2 and 3 are excluded.
    for (int i=max; i>min; i--){
      if (saldo[i]==saldo[zeilen-1]){
          weiter2=true;
          max=i;
      }
    }
    if (weiter2){
      ziffer=daten.getNextZiffer();
      log( "# "+ziffer+": Alles unterhalb des Saldos ("+bh.intToString(saldo[max])+") in Zeile: "+(max+1)+" ausgeschlossen." );
      for (int i=max+1; i<zeilen; i++){
        if (use[i]){
          daten.setZiffer(i,ziffer);
          daten.setStatus(i,DateiDaten.status_GEFUNDEN);
          use[i]=false;
        }
      }
    }
    weiter2=false;
  }
  // Looks for a later entry that cancels a running balance to zero
  public void schritt7(){
    saldenNeuberechnung();
    // For row i, searches rows k from i+1 up to max-1 for an amount that brings i's balance back
    // to zero; without vorzeichen, a balance of 50 at i matches a row with haben 50. On a match,
    // rows min+1..i and row k are excluded, min becomes i, balances are recomputed and k=max ends
    // the inner loop.
    for (int i=min+1; i<=max; i++){
      weiter2=true;
      int k=i+1;
      while (weiter2 && (k<max)){
        // Balances here are haben minus soll, so the comparison signs are swapped against the
        // other branch.
        if (vorzeichen){
          if (use[i] && use[k] && (saldo[i]!=0) && 
              (((soll[k]==saldo[i])) || (haben[k]==-saldo[i])) ){
          log( "Soll: "+bh.intToString(soll[k])+" Saldo: "+bh.intToString(-saldo[i])+
               " Haben: "+bh.intToString(haben[k])+" Saldo: "+bh.intToString(saldo[i]));
          weiter2=false;
          int j=i;
          ziffer=daten.getNextZiffer();
          log( "# "+ziffer+": Alles oberhalb des negativen Nullsaldos ("+bh.intToString(saldo[i])+
               ") in Zeile: "+(i+1)+" ausgeschlossen.\nSummand gefunden in Zeile: "+(k+1));
          while (j>min){
              if (use[j]){
                daten.setZiffer(j,ziffer);
                daten.setStatus(j,DateiDaten.status_GEFUNDEN);
              }
              use[j]=false;
              j--;
          }
          min=i;
          if (use[k]){
            daten.setZiffer(k,ziffer);
            daten.setStatus(k,DateiDaten.status_GEFUNDEN);
          }
          use[k]=false;
          saldenNeuberechnung();
          k=max;
        }
        k++;
        } 
        else {
          if (use[i] && use[k] && (saldo[i]!=0) && 
          (((soll[k]==-saldo[i])) || (haben[k]==saldo[i])) ){
          log( "Soll: "+bh.intToString(soll[k])+" Saldo: "+bh.intToString(-saldo[i])+
               " Haben: "+bh.intToString(haben[k])+" Saldo: "+bh.intToString(saldo[i]));
          weiter2=false;
          int j=i;
          ziffer=daten.getNextZiffer();
          log( "# "+ziffer+": Alles oberhalb des negativen Nullsaldos ("+bh.intToString(saldo[i])+
               ") in Zeile: "+(i+1)+" ausgeschlossen.\nSummand gefunden in Zeile: "+(k+1));
          while (j>min){
              if (use[j]){
                daten.setZiffer(j,ziffer);
                daten.setStatus(j,DateiDaten.status_GEFUNDEN);
              }
              use[j]=false;
              j--;
          }
          min=i;
          if (use[k]){
             daten.setZiffer(k,ziffer);
             daten.setStatus(k,DateiDaten.status_GEFUNDEN);
          }
          use[k]=false;
          saldenNeuberechnung();
          k=max;
        }
         k++;
       }
      }
    }
  }
  // Rows between two equal running balances sum up to zero
  public void schritt8(){
    saldenNeuberechnung();
    // Equal balances at i and u mean rows i+1..u sum to zero. The inner loop keeps the largest
    // such u. Example: balances 4, 7, 2, 4 mark rows 1 to 3 (amounts 3, -5, 2) as SAMMLER while
    // row i stays open.
    for (int i=min; i<=max; i++){
      weiter2= false;
      int s=saldo[i];
      int iMin=i;
      if (use[i]){
        for (int u=i+1; u<=max; u++){
          if (use[u] && saldo[u]==s){
            weiter2=true;
            iMin=u;
          }
        }
        // Balances are not recomputed afterwards, because removing a zero-sum run leaves every
        // later balance unchanged.
        if (weiter2){
          ziffer=daten.getNextZiffer();
          log( "# "+ziffer+": Finden von gleichen Salden. "+bh.intToString(s) );
          for (int j=i+1; j<=iMin; j++ ){
            if (use[j]){
              daten.setZiffer(j,ziffer);
              daten.setStatus(j,DateiDaten.status_SAMMLER);
            }
            use[j]=false;
          }
        }
      }
    }
  }
  // Searches the remaining rows for subsets summing to zero
  public void schritt9(){
    saldenNeuberechnung();
    int wieVieleFrei=0;
    for (int i=min; i<=max; i++){
      if (use[i]) wieVieleFrei++;
    }
    boolean entferne=false;
    // The search runs only when few enough rows are open, as set by abbruch.
    if (wieVieleFrei<=abbruch){
      int[] eingaben=new int[zeilen];
      Daten d=new Daten( 0,0,zeilen,true,false );
      for (int i=0; i<zeilen; i++){
        if (use[i]){
          // soll minus haben is used regardless of vorzeichen, since for a target of zero the sign
          // convention does not change which subsets qualify.
          eingaben[i]=(soll[i]-haben[i]);
          entferne=true;
        } else {
          eingaben[i]=0;
        }
        // Excluded rows are passed as 0, keeping one entry per row so the solution field can be
        // read by row index below.
        d.setEingabe(i,eingaben[i] );
      }
      if (entferne) d.maxSuch();
      int loe=0;
      SucheSumme ss=new SucheSumme( loe, d );
      // run() is called directly, so the search executes on this thread and blocks until it
      // finishes.
      ss.run();
      if (ss.gefunden()){
        System.out.println( "Gefunden!" );
        Daten lo=ss.gibLoesung();
        if (null != lo) {
          int [] lsg=lo.getLoesungsfeld();
          ziffer=daten.getNextZiffer();
          log( "# "+ziffer+": Finden von gesammelten Nullösungen." );
          for( int f=0; f<zeilen; f++ ){
            if( lsg[f] != 0 ){
              System.out.println("L: "+lsg[f]);
              daten.setZiffer( f, ziffer );
              daten.setStatus( f, DateiDaten.status_SAMMLER );
              use[f]=false;
            }  
          }
        }
      } else {
        log("Keine Nullösung gefunden. (Obwohl vielleicht doch Kandidaten dabei waren)");
      }
    }
    // The progress bar is reset whether or not a search ran.
    bh.setMaxVergleich( 2,100 );
    bh.setStatusVergleich( 2,100 );
    bh.progressIntermediate( 2, false);
  }
  // Searches the remaining rows for a subset summing to the final balance
  public void schritt10(){
    saldenNeuberechnung();
    int wieVieleFrei=0;
    for (int i=min; i<=max; i++){
      if (use[i]) wieVieleFrei++;
    }
    if (wieVieleFrei<=abbruch){
      int[] eingaben=new int[zeilen];
      // The target is the final balance. Unlike in schritt9, the inputs follow the vorzeichen
      // convention, because a nonzero target depends on sign.
      Daten d=new Daten(saldo[zeilen-1],0,zeilen,true,false);
      for (int i=0; i<zeilen; i++){
        if (use[i]){
          if (vorzeichen){
            eingaben[i]=-soll[i]+haben[i];
          } else {
            eingaben[i]=(soll[i]-haben[i]);
          }
        System.out.print(".. "+i);
        } else {
          eingaben[i]=0;
        }
        d.setEingabe(i,eingaben[i] );
      }
      d.maxSuch();
      int loe=0;
      SucheSumme ss=new SucheSumme( loe, d, false );
      ss.run();
      if (ss.gefunden()){
        Daten lo=ss.gibLoesung();
        if (null != lo) {
          int [] lsg=lo.getLoesungsfeld();
          ziffer=daten.getNextZiffer();
          log( "# "+ziffer+": Finden von gesammelten Lösungen." );
          for( int f=0; f<zeilen; f++ ){
            if( lsg[f] != 0 ){
              daten.setZiffer( f, ziffer );
              // Rows found here keep use true; only their status and group change.
              daten.setStatus( f, DateiDaten.status_SALDO );
            }  
          }
        }  
      }
    }
  }
  /**
   * Pairs adjacent open rows whose debit and credit amounts are equal. A debit row first tries its
   * successor, then its predecessor if it is still unpaired (weiter2); a credit row only tries its
   * successor. Logged positions are 1-based.
   */
  public void paarSaldo(){
    saldenNeuberechnung();
    for (int i=0; i < zeilen; i++){
      if (use[i]){
        if (soll[i]>0){
          weiter2=true;
          if ((i+1 < zeilen) && use[i+1] && (haben[i+1]==soll[i])){
            ziffer=daten.getNextZiffer();
            log( "# "+ziffer+": Finden von paarweisen Summanden+." );
            log( "soll["+(i+1)+"] == haben ["+(i+2)+"] == "+bh.intToString(soll[i]));
            daten.setZiffer(i,ziffer);
            daten.setStatus(i,DateiDaten.status_GEFUNDEN);
            daten.setZiffer(i+1,ziffer);
            daten.setStatus(i+1,DateiDaten.status_GEFUNDEN);
            use[i]=false;
            use[i+1]=false;
            weiter2=false;
          }
          if (weiter2 && (i-1 > 0) && use[i-1] && (haben[i-1]==soll[i])){
            ziffer=daten.getNextZiffer();
            log( "# "+ziffer+": Finden von paarweisen Summanden-." );
            log( "soll["+(i)+"] == haben ["+(i+1)+"] == "+bh.intToString(soll[i]));
            daten.setZiffer(i,ziffer);
            daten.setStatus(i,DateiDaten.status_GEFUNDEN);
            daten.setZiffer(i-1,ziffer);
            daten.setStatus(i-1,DateiDaten.status_GEFUNDEN);
            use[i]=false;
            use[i-1]=false;
            weiter2=false;
          }
        } else {
          if ((i+1 < zeilen) && use[i+1] && (haben[i]==soll[i+1])){
            ziffer=daten.getNextZiffer();
            log( "# "+ziffer+": Finden von paarweisen Summanden+." );
            log( "soll["+(i+2)+"] == haben ["+(i+1)+"] == "+bh.intToString(soll[i+1]));
            daten.setZiffer(i,ziffer);
            daten.setStatus(i,DateiDaten.status_GEFUNDEN);
            daten.setZiffer(i+1,ziffer);
            daten.setStatus(i+1,DateiDaten.status_GEFUNDEN);
            use[i]=false;
            use[i+1]=false;
            weiter2=false;
          }
        }
      }
    }
  }
  /**
   * Rebuilds the arrays so every row is open again; min and max are left unchanged.
   */
  public void reset(){
    ergebnislog="";
    sortNachDatum();
    sollHabenSpalten();
  }  
  public String saldoAusgabe(){
    return "Saldolog:\n"+ergebnislog;
  }
  /**
   * The header writes ";" after every name. Data rows write the first three columns raw and quote
   * the rest, which must hold String values. An error is shown in a dialog; ladenSpeichernFertig
   * is called only on success.
   */
  public void exportieren( File fi, DateiDatenTableModel model ){
    int nocMax = model.getColumnCount();
    int rocMax = model.getRowCount();
    int status=0;
    // One progress step for the header plus one per data row.
    bh.setStatusMax(rocMax+1);
    bh.setStatus(status);
    try (FileOutputStream quelle = new FileOutputStream(fi)){
      BufferedWriter writer;
      writer = new BufferedWriter(new OutputStreamWriter(quelle,"UTF-8"));
      int i,j;
      for (i=0; i<nocMax; i++){
        writer.write(model.getColumnName(i));
        writer.write(";");
      }
      bh.setStatus(++status);
      writer.newLine();
      for (j=0; j<rocMax; j++){
        bh.setStatus(++status);
        for( i=0; i<3; i++){
          writer.write(""+model.getValueAt(j,i));
          writer.write(";");
        }
        for( i=3; i<nocMax; i++){
          writer.write("\""+(String)model.getValueAt(j,i)+"\"");
          if (i<nocMax-1) writer.write(";");
        }
        writer.newLine();
      }
      // The try-with-resources closes only quelle, so the BufferedWriter must be flushed first or
      // its buffered text would be lost.
      writer.flush();
      quelle.flush();
      quelle.close();
    } catch (Exception exc){
      exc.printStackTrace();
      JOptionPane.showMessageDialog(bh,"Es gab einen Fehler bei der Datei:\n"+fi.getAbsolutePath(),"Dateifehler",JOptionPane.ERROR_MESSAGE);
      return;
    }
    bh.ladenSpeichernFertig();
  }
  /**
   * Sends the final balance and the signed amounts of rows with status LEER to the find-sum
   * dialog. It reads the soll, haben and saldo arrays, so grund() or reset() must have run. The
   * local max and min shadow the window fields and cover all rows.
   */
  public void pushToFind( int [] rows ){
    int wieVieleFrei=0;
    int max=zeilen, min=0;
    for (int i=min; i<max; i++){
      if (daten.status(i)==DateiDaten.status_LEER) wieVieleFrei++;
    }
    String [] suchSumme;
    // An empty selection, or a selection of every row, means every open row is used.
    if (rows.length==0 || rows.length==max){
      suchSumme=new String[wieVieleFrei];
      int j=0;
      for (int i=0; i<max; i++){
        if (daten.status(i)==DateiDaten.status_LEER){
          if (vorzeichen){
             suchSumme[j++]=""+bh.intToString(-soll[i]+haben[i]);
          } else {
            suchSumme[j++]=""+bh.intToString(soll[i]-haben[i]);
          }
        }
      }
    } else {
      // Every selected row takes a slot, a row that is not open an empty one.
      int ii=rows.length;
      suchSumme=new String[ii];
      int j=0;
      System.out.println("Rows: "+rows.length+" Anzahl: "+wieVieleFrei );
      // rows holds the selected row indices in ascending order
      for (int i=0; i<max; i++){
        System.out.println("j: "+j+" i: "+i );
        // j advances only when the next selected index is reached; setting i=max ends the loop
        // once every slot is filled, which also keeps rows[j] in bounds. Example: rows 2 and 5
        // fill slot 0 at i=2 and slot 1 at i=5, then the loop stops.
        if (rows[j]==i){
        if (daten.status(i)==DateiDaten.status_LEER){
            if (vorzeichen){
             suchSumme[j++]=""+bh.intToString(-soll[i]+haben[i]);
            } else {
              suchSumme[j++]=""+bh.intToString(soll[i]-haben[i]);
            }
          } else {
            suchSumme[j++]="";
          }
        }
        if (j<rows.length){
        } else {
          i=max;
        }
      }
    }
    bh.setFindeSumme(""+bh.intToString(saldo[zeilen-1]),"",suchSumme);
  }
  /**
   * Tags every row whose text in column texts contains any of the ;-separated search terms with
   * status sta. The group number is drawn once, at the first hit, so all hits share it, and none
   * is drawn if nothing matches. An empty term matches every row, because indexOf of an empty
   * string is 0.
   */
  public void statusAnwenden ( int sta, int txt, String suchwort ){
    // Unlike in setGUIDaten, column 0 is accepted here; a negative value keeps the previous
    // column.
    if (txt>=0) texts=txt;
    bh.setStatusMax(zeilen);
    bh.setStatus(0);
    String hitTxt="";
    boolean weiter=true;
    String [] wo=suchwort.replaceAll("\n","").split(";");
    int gruppeZ=1;
    int stat=0;
    boolean ersterTreffer=true;
    for (int z=0; z<zeilen; z++){
      hitTxt=daten.getText(z,texts); 
      weiter=true;
      for (int i=0; weiter && i<wo.length; i++){
        if (hitTxt.indexOf(wo[i]) >= 0  ){
          weiter=false;
          if (ersterTreffer) gruppeZ=daten.getNextZiffer();
          ersterTreffer=false;
          stat++;
          daten.setStatus(z,sta);
          daten.setZiffer(z, gruppeZ);
        }        
      }
      bh.setStatus(z);
    }
    bh.setStatus(zeilen);
    bh.setDialog("Gefunden","Wir haben den Status "+stat+" Mal gefunden");
  }
  /**
   * Builds two HTML tables: per status, the count and sum of amounts over all rows; per text in
   * column gSpa, the count and sum over rows with status above 0. Slots are filled in order of
   * first appearance, with -1 or an empty name marking a free slot. zeilen slots suffice, because
   * each row opens at most one new slot.
   */
  public void analyse( int gSpa ){
    bh.setStatusMax(zeilen);
    bh.setStatus(0);
    String html="";
    String tok="";
    boolean weiter=true;
    tok="<H2>Statusanzeige</H2><table><tr><th>Status</th><th>Wie oft</th><th>Summe</th></tr>\n";
    final int dSt=0;
    final int dAn=1;
    final int dSum=2;
    final int dKAna=0;
    final int dKSum=1;
    int[][] koSta =new int[zeilen][3];
    String[] koNam =new String[zeilen];
    int[][] koSum =new int[zeilen][2];
    for (int i=0; i<zeilen; i++){
      koSta[i][dSt]=-1;
      koSta[i][dAn]=0;
      koSta[i][dSum]=0;
      koNam[i]="";
      koSum[i][dKAna]=0;
      koSum[i][dKSum]=0;
    }
    
    for (int z=0; z<zeilen; z++){
      weiter=true;
      for (
          int k=0;
          weiter &&
          (k < zeilen); 
          k++){
        // Looks for the slot already holding this row's status; if none is found, the next loop
        // claims the first free one.
        if (koSta[k][dSt]==daten.status(z)){
            koSta[k][dAn]++;
            koSta[k][dSum]+=daten.getBuchwert(z);
            weiter=false;
        }
      }
      if (weiter){
        for (
            int k=0;
            weiter &&
            (k < zeilen); 
            k++){
          if (-1 == koSta[k][dSt]){
            if (daten.status(z) != DateiDaten.status_SALDO) System.out.println("Anlegen Status 0 mit Zeile "+(z+1)+" in Feld status["+k+"][0]");
            koSta[k][dSt]=daten.status(z);
            koSta[k][dAn]=1;
            koSta[k][dSum]=daten.getBuchwert(z);
            weiter=false;
          }
        }
      }
      // Rows with status 0 or below are left out of the account tally.
      weiter=daten.status(z)>0;
      for (
          int k=0;
          weiter &&
          (k < zeilen); 
          k++){
        if (koNam[k].equals(daten.getText(z,gSpa))){
          koSum[k][dKAna]++;
          koSum[k][dKSum]+=daten.getBuchwert(z);
          weiter=false;
        }
      }
      if (weiter){
        for (
            int k=0;        
            weiter && (k < zeilen); 
            k++){
          if (koNam[k].equals("")) {
            koNam[k]=daten.getText(z,gSpa);
            koSum[k][dKAna]=1;
            koSum[k][dKSum]=daten.getBuchwert(z);
            weiter=false;
          }
        }
      }
      bh.setStatus(z);
    }
    int z=0;
    weiter=true;
    int gesAnz=0, gesSum=0;
    // Slots fill from the front, so printing stops at the first unused one; the last row of each
    // table sums all listed slots.
    while (weiter && (z<zeilen)){
      if (koSta[z][dSt]>-1){
        tok+="<tr><td>"+koSta[z][dSt]+"</td><td>"+koSta[z][dAn]+"</td><td>"+bh.intToString(koSta[z][dSum])+"</td></tr>\n";
        gesAnz+=koSta[z][dAn];
        gesSum+=koSta[z][dSum];
        z++;
      } else {
        weiter=false;
      }
    }
    tok+="<tr><td></td><td>"+gesAnz+"</td><td>"+bh.intToString(gesSum)+"</td></tr>";
    tok+="</table>\n";
    tok+="<H2>Kontoanzeige</H2><table><tr><th>Konto</th><th>Wie oft</th><th>Summe</th></tr>";
    z=0;
    weiter=true;
    gesAnz=0;
    gesSum=0;
    while (weiter && (z<zeilen)){
      if ( koNam[z].equals("") ){
        weiter=false;
      } else {
        tok+="<tr><td>"+koNam[z]+"</td><td>"+koSum[z][dKAna]+"</td><td>"+bh.intToString(koSum[z][dKSum])+"</td></tr>\n";
        gesAnz+=koSum[z][dKAna];
        gesSum+=koSum[z][dKSum];
        z++;
      }
    }
    tok+="<tr><td></td><td>"+gesAnz+"</td><td>"+bh.intToString(gesSum)+"</td></tr>";
    tok+="</table>\n";
    html+=tok;
    bh.setStatus(zeilen);
    bh.analyseSaldoDialog(html);
  }
}
